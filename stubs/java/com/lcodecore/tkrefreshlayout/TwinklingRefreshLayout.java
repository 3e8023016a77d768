// Stand-in for the pull-to-refresh library's layout (no registry serves the library).
// A FrameLayout around one list: startRefresh() or a pull down at the top shows the header and
// calls onRefresh; scrolling to the last item (or a pull up at the end) calls onLoadMore; the
// finish calls hide the indicators again.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

/**
 * Shows and hides the header and the footer spinner at once through setVisibility, and moves the
 * content below a visible header only by setTranslationY in onLayout; unlike the library, where
 * the header and content follow the finger during a pull and spring back with an animation,
 * nothing moves while pulling here. A pull counts only when it is released at least 64 dp from
 * where it started. The found AbsListView's scroll callbacks drive load-more at the end and the
 * brief header flash after a fling to the top.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int pullDistance;
    /** Spinner shown at the bottom while a load-more runs. */
    private final ProgressLayout footerView;
    private View headerView;
    private RefreshListenerAdapter listener;
    private AbsListView listView;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean overScrollRefreshShow = true;
    private boolean floatRefresh;
    private boolean refreshing;
    private boolean loadingMore;

    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private int lastFirstVisible;
    private float downY;
    /** 1 while pulling down at the top, -1 while pulling up at the end, 0 otherwise. */
    private int pulling;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        footerView = new ProgressLayout(context);
        footerView.setVisibility(GONE);
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            header.setVisibility(refreshing ? VISIBLE : GONE);
            addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    /** Whether a fling that reaches the top shows the header for a moment. */
    public void setOverScrollRefreshShow(boolean show) {
        overScrollRefreshShow = show;
    }

    /** Floating: the header lies over the list; otherwise the list moves down below it. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
        requestLayout();
    }

    /** Enables the pull down at the top. startRefresh() still works when it is off. */
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Shows the header and calls onRefresh on the main looper (the listener may be set after this call). */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showHeader(true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    return;
                }
                if (listener == null) {
                    finishRefreshing();
                } else {
                    listener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
        showHeader(false);
    }

    public void finishLoadmore() {
        loadingMore = false;
        footerView.setVisibility(GONE);
    }

    private void startLoadMore() {
        if (!enableLoadmore || loadingMore || refreshing || listener == null) {
            return;
        }
        loadingMore = true;
        if (footerView.getParent() == null) {
            addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        footerView.setVisibility(VISIBLE);
        listener.onLoadMore(this);
    }

    private void showHeader(boolean show) {
        if (headerView != null) {
            headerView.setVisibility(show ? VISIBLE : GONE);
            headerView.bringToFront();
        }
    }

    private final Runnable hideFlashedHeader = new Runnable() {
        @Override
        public void run() {
            if (!refreshing) {
                showHeader(false);
            }
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            scrollState = state;
        }

        @Override
        public void onScroll(AbsListView view, int first, int visibleCount, int total) {
            // Only scrolls made by the user count: the list also reports a scroll on every layout.
            if (scrollState != SCROLL_STATE_IDLE && total > 0 && first + visibleCount >= total) {
                startLoadMore();
            }
            if (overScrollRefreshShow && scrollState == SCROLL_STATE_FLING && first == 0
                    && lastFirstVisible > 0 && !refreshing) {
                showHeader(true);
                mainHandler.postDelayed(hideFlashedHeader, 500);
            }
            lastFirstVisible = first;
        }
    };

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (listView == null && child != headerView && child != footerView) {
            listView = findList(child);
            if (listView != null) {
                listView.setOnScrollListener(scrollListener);
            }
        }
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without floating, the content sits below the visible header.
        float offset = (!floatRefresh && headerView != null && headerView.getVisibility() == VISIBLE)
                ? headerView.getMeasuredHeight() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                child.setTranslationY(offset);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mainHandler.removeCallbacks(hideFlashedHeader);
        super.onDetachedFromWindow();
    }

    private boolean canContentScroll(int direction) {
        if (listView != null) {
            return listView.canScrollVertically(direction);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child.canScrollVertically(direction);
            }
        }
        return false;
    }

    /** Decides from a move whether this is a pull at the top (down) or at the end (up). */
    private void checkPull(MotionEvent ev) {
        if (pulling != 0 || refreshing || loadingMore) {
            return;
        }
        float dy = ev.getY() - downY;
        if (dy > touchSlop && enableRefresh && !canContentScroll(-1)) {
            pulling = 1;
        } else if (dy < -touchSlop && enableLoadmore && !canContentScroll(1)) {
            pulling = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev);
                break;
            default:
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev);
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (pulling > 0 && dy >= pullDistance) {
                    startRefresh();
                } else if (pulling < 0 && -dy >= pullDistance) {
                    startLoadMore();
                }
                pulling = 0;
                return true;
            default:
                pulling = 0;
                return true;
        }
    }
}
