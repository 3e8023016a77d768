// Stand-in for the pull-to-refresh library's listener (no registry serves the library).
// Subclasses override the callbacks they need; the layout calls them on the main thread.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** Called when a refresh starts (startRefresh() or a pull down at the top of the list). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Called when the end of the list is reached (a scroll to the last item or a pull up there). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
