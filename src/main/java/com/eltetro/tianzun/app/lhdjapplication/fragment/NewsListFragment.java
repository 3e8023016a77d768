/*
 * Shows one category's article list, fetched page by page by HTTP POST, with an optional carousel
 * of featured items above it. newInstance stores the category id and a header flag in the
 * arguments, and onCreate reads them back. After onCreateView injects the views, onActivityCreated
 * calls initView, which loads the stored user, sets up the pull-to-refresh layout and the ListView
 * adapter, and, when the header flag is 1, fetches the carousel items. Refresh and load-more both
 * go through toGetNews, which appends parsed rows to the list it shares with NewsListAdapter and
 * uses currentPage to pick the page. A tap on a row or a carousel image opens NewsDetailsActivity
 * with that item's fields.
 */
package com.eltetro.tianzun.app.lhdjapplication.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.activities.NewsDetailsActivity;
import com.eltetro.tianzun.app.lhdjapplication.adapter.NewsListAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.LBTBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.NewsListBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.GlideUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsListFragment extends Fragment {
    /**
     * Filled by x.view().inject in onCreateView, so it is null before that call.
     */
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.can_content_view)
    ListView lv_listview;

    /**
     * Key under which newInstance stores the category id; onCreate copies it to mArgument, and
     * every list request sends it as navbarID.
     */
    public static final String ARGUMENT = "argument";
    private String mArgument;
    NewsListAdapter adapter;

    /**
     * Only assigned when header is 1; with header 0 it stays null and is never used.
     */
    private RollPagerView rollPagerView;// 头布局可轮播的控件

    /**
     * First UserBean row in the local database, loaded in initView; every request sends its
     * userID.
     */
    UserBean userBean;
    /**
     * A value of 1 adds the carousel as a ListView header, which moves every row's position up by
     * one in the item click handler.
     */
    private int header = 0;

    /**
     * Backing list handed to NewsListAdapter by reference, so it is changed in place and then
     * followed by notifyDataSetChanged.
     */
    List<NewsListBean> list = new ArrayList<>();
    /**
     * Carousel entries read by position in rollViewpagerAdapter; getCount returns its size.
     */
    List<LBTBean> lbtList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mArgument stays null and header stays 0, so the list has no carousel.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgument = bundle.getString(ARGUMENT);
            header = bundle.getInt("header");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view does not take layout params from the
        // container.
        View view = inflater.inflate(R.layout.fg_newslist_layout, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here rather than in onCreate because it needs the injected views and a
        // non-null activity.
        initView();
    }

    private void initView() {
        try {
            // If the query throws, userBean keeps its previous value, which on first creation is
            // null.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        initRefresh();
        // The header view is added before setAdapter below, an order that older ListView versions
        // require.
        if (header == 1) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_lunbo_layout, null);
            rollPagerView = (RollPagerView) headerView.findViewById(R.id.rollViewpager);
            lv_listview.addHeaderView(headerView);
        }

        adapter = new NewsListAdapter(getActivity(), list);
        lv_listview.setAdapter(adapter);
        if (header == 1) {
            // The carousel is only requested when a header exists, since rollPagerView is set only
            // in that case.
            toGetLBT();
        }
    }

    /**
     * One-based page number sent as pageindex: a refresh resets it to 1, a load-more adds 1, and a
     * failed load-more subtracts 1 again.
     */
    int currentPage = 1;

    /**
     * Called only after lbtList has been filled; slides change every 3000 ms with a 500 ms
     * transition.
     */
    private void rollPagerViewSet() {
        rollPagerView.setPlayDelay(3000);
        rollPagerView.setAnimationDurtion(500);
        rollPagerView.setAdapter(new rollViewpagerAdapter());
    }

    private void initRefresh() {
        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(getActivity().getResources().getColor(R.color.main_top_bg));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        // Until onRefresh or onLoadMore runs, the list stays empty, because toGetNews is only
        // called from those two callbacks.
        refreshLayout.startRefresh();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both callbacks wait 1000 ms on the ListView's handler before sending the
                // request.
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the list and resetting to page 1 makes a refresh replace the
                        // contents instead of appending a duplicate first page.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        currentPage = 1;
                        toGetNews(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request, so onError must subtract 1 to
                        // undo it.
                        currentPage++;
                        toGetNews(false);
                    }
                }, 1000);
            }
        });
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header, ListView position 0 is the carousel, so row position p maps to
                // list index p - 1; a tap at position 3 reads list.get(2).
                if (header == 0) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    intent.putExtra("details", list.get(position).getArticleDetails());
                    intent.putExtra("articleID", list.get(position).getArticleID());
                    intent.putExtra("time", list.get(position).getArticleCD());
                    intent.putExtra("title", list.get(position).getArticleTitle());
                    intent.putExtra("isCollect", list.get(position).getIsCollecting());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    intent.putExtra("details", list.get(position - 1).getArticleDetails());
                    intent.putExtra("articleID", list.get(position - 1).getArticleID());
                    intent.putExtra("time", list.get(position - 1).getArticleCD());
                    intent.putExtra("title", list.get(position - 1).getArticleTitle());
                    intent.putExtra("isCollect", list.get(position - 1).getIsCollecting());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Factory that fills the argument Bundle read by onCreate; pass header 1 to get the carousel.
     */
    public static NewsListFragment newInstance(String argument, int header) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        bundle.putInt("header", header);
        NewsListFragment contentFragment = new NewsListFragment();
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    /**
     * isRefersh decides whether the response closes the refresh indicator or the load-more
     * indicator.
     */
    private void toGetNews(final boolean isRefersh) {
        RequestParams params = new RequestParams(MConstants.GET_NEWS_LIST);
        params.addBodyParameter("navbarID", mArgument);
        params.addBodyParameter("pageindex", "" + currentPage);
        params.addBodyParameter("size", MConstants.PAGE_SIZE);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A result that fails StringUtil.isOk adds no rows, but the indicator below is
                // still closed.
                if (StringUtil.isOk(result)) {
                    try {
                        // The response must have the shape data.ArticleList[...]; a JSONException
                        // leaves the list unchanged.
                        JSONArray arrObj = new JSONObject(result).getJSONObject("data").getJSONArray("ArticleList");
                        Gson g = new Gson();
                        Type lt = new TypeToken<List<NewsListBean>>() {
                        }.getType();
                        List<NewsListBean> tempList = g.fromJson(arrObj.toString(), lt);
                        // Rows are appended, so pages loaded with load-more pile up below earlier
                        // pages.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
                // Every onSuccess path reaches this point, so the indicator closes whether or not
                // parsing worked.
                if (isRefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A toast is shown, then the matching indicator is closed so the layout does not
                // stay in its loading state.
                Toast.show(getActivity(), "服务器异常", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
                if (isRefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                    // The failed page is asked for again by the next load-more.
                    currentPage--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fetches the carousel items with bizType DJZX and the user's id, then binds them to
     * rollPagerView.
     */
    private void toGetLBT() {
        RequestParams params = new RequestParams(MConstants.QUERY_LBT);
        params.addBodyParameter("bizType", "DJZX");
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (StringUtil.isOk(result)) {
                    try {
                        // The list is cleared before parsing, so a JSONException after this point
                        // leaves the carousel data empty.
                        lbtList.clear();
                        JSONArray jsy = new JSONObject(result).getJSONObject("data").getJSONArray("fileSelectList");
                        Gson g = new Gson();
                        Type lt = new TypeToken<List<LBTBean>>() {
                        }.getType();
                        List<LBTBean> tempList = g.fromJson(jsy.toString(), lt);
                        lbtList.addAll(tempList);
                        // A new pager adapter is set on each success, so getCount picks up the new
                        // size.
                        rollPagerViewSet();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.show(getActivity(), "服务器异常", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds one ImageView per carousel entry, with the image URL made by joining the entry's
     * prefix and path.
     */
    private class rollViewpagerAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            GlideUtils.loadImage(container.getContext(), imageView,
                    lbtList.get(position).getFilesPrefix() + lbtList.get(position).getFilesPath());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    intent.putExtra("details", lbtList.get(position).getArticleDetails());
                    intent.putExtra("articleID", lbtList.get(position).getArticleID());
                    intent.putExtra("time", lbtList.get(position).getArticleCD());
                    intent.putExtra("title", lbtList.get(position).getArticleTitle());
                    // The carousel entry holds isCollecting as a string, so it is converted to an
                    // int before being sent as the isCollect extra.
                    intent.putExtra("isCollect", Integer.parseInt(lbtList.get(position).getIsCollecting()));
                    startActivity(intent);
                }
            });
            return imageView;
        }

        @Override
        public int getCount() {
            // Matches lbtList at the moment the pager asks; the adapter is only set after the list
            // has been refilled.
            return lbtList.size();
        }
    }
}
