/*
 * Shows a paged list of articles for the navbar id passed in the launching intent, with
 * pull-to-refresh and load-more. initView reads the first stored user, sets the title from the
 * "title" extra, keeps the "id" extra in mArgument, sets up the refresh layout and binds the
 * adapter to the shared list. A refresh clears that list and sets currentPage to 1, while a
 * load-more raises currentPage by one. Both then call toGetNews, which posts the navbar id, page,
 * page size and user id, adds the parsed articles to the list and closes the matching indicator.
 * Tapping a row opens NewsDetailsActivity with that article's fields.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.NewsListAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.NewsListBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新闻列表
 */
@ContentView(R.layout.ac_newslist_layout)
public class NewsListActivity extends BaseActivity {
    public static final String ARGUMENT = "argument";
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.can_content_view)
    ListView lv_listview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    NewsListAdapter adapter;
    private int header = 0;
    List<NewsListBean> list = new ArrayList<>();
    /**
     * One-based page index sent as pageindex. A load-more raises it before its request and lowers
     * it again if that request fails or brings no parsed page. For example, after page 3 has
     * loaded, a failed load-more moves it to 4 and back to 3, so the next load-more asks for 4
     * again.
     */
    int currentPage = 1;
    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        try {
            // The stored user's id goes with every news request. A DbException is only printed,
            // and setup goes on.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_text_title.setText(getIntent().getStringExtra("title"));
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        // Kept in mArgument and sent as navbarID, so every page of this screen comes from the same
        // navbar entry.
        mArgument = getIntent().getStringExtra("id");
        // initRefresh runs before the adapter is created on the next line. Its refresh callbacks
        // use adapter and list only inside runnables posted with a one-second delay.
        initRefresh();
        adapter = new NewsListAdapter(this, list);
        lv_listview.setAdapter(adapter);
    }


    /**
     * 初始化刷新数据的UI效果
     */
    private void initRefresh() {
        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(
                getResources().getColor(R.color.main_top_bg));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        // Starts the first refresh indicator as the screen opens. Rows come only from requests
        // made in the refresh and load-more callbacks below.
        refreshLayout.startRefresh();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits 1000 ms, then clears the rows and tells the adapter before fetching.
                // toGetNews only appends, so without the clear, page 1 would be added after the
                // old rows.
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        currentPage = 1;
                        toGetNews(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Raises the page before the request, so toGetNews sends the next page number. On
                // failure it steps back down.
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage++;
                        toGetNews(false);
                    }
                }, 1000);
            }
        });
        // The position indexes straight into list, the same list the adapter shows, so the extras
        // belong to the tapped row.
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsListActivity.this, NewsDetailsActivity.class);
                intent.putExtra("details", list.get(position).getArticleDetails());
                intent.putExtra("articleID", list.get(position).getArticleID());
                intent.putExtra("time", list.get(position).getArticleCD());
                intent.putExtra("title", list.get(position).getArticleTitle());
                intent.putExtra("isCollect", list.get(position).getIsCollecting());
                startActivity(intent);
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

    private String mArgument;


    /**
     * isRefersh picks which indicator to close, footer or header, and whether a failed request
     * gives back the page number that load-more took.
     */
    private void toGetNews(final boolean isRefersh) {
        RequestParams params = new RequestParams(MConstants.GET_NEWS_LIST);
        params.addBodyParameter("navbarID", mArgument);
        params.addBodyParameter("pageindex", currentPage + "");
        params.addBodyParameter("size", MConstants.PAGE_SIZE);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a response that StringUtil.isOk accepts is parsed. Otherwise a load-more
                // lowers the page again.
                if (StringUtil.isOk(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONObject dataObj = obj.getJSONObject("data");
                        // Expects the articles under data.ArticleList. A TypeToken carries the
                        // generic List<NewsListBean> type to Gson, because a plain class literal
                        // cannot express it.
                        JSONArray arrObj = dataObj.getJSONArray("ArticleList");
                        Gson g = new Gson();
                        Type lt = new TypeToken<List<NewsListBean>>() {
                        }.getType();
                        List<NewsListBean> tempList = g.fromJson(arrObj.toString(), lt);
                        // Appends rather than replaces, so load-more pages pile up under earlier
                        // ones. A refresh starts empty only because of the clear done in
                        // onRefresh.
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure on load-more undoes the page increment. A refresh keeps
                        // page 1.
                        if (!isRefersh) {
                            currentPage--;
                        }
                    }
                } else if (!isRefersh) {
                    // A load-more that brought no page gives it back, so the next one asks again.
                    currentPage--;
                }
                Log.i("lc", result);
                // Closes the header for a refresh and the footer for a load-more, whatever the
                // parse outcome.
                if (isRefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.show(NewsListActivity.this, "服务器异常", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
                // On a network or server error, a refresh only closes its header. A load-more
                // closes its footer and also returns the page number it took.
                if (isRefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                    currentPage--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }
}
