/*
 * Shows a paged feed of BJQBean posts for the stored user, fetched from the QUERY_DQ endpoint and
 * cached per page in the xUtils database as DQCacheBean rows that hold the raw response text.
 * Pull-to-refresh and load-more both wait 1000 ms, then request currentPage from the server or,
 * when NetUtil reports no network, read that page's cached response instead. Both paths append
 * into the shared list that the BrowserBjqAdapter displays, and each ends the indicator it
 * started. Any MessageEvent posted on EventBus restarts a full refresh, and the adapter's delete
 * callback removes a row from the local list.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.BrowserBjqAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.BJQBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.DQCacheBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.event.MessageEvent;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_dq_layout)
public class DQActivity extends BaseActivity{
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.can_content_view)
    ListView lv_listview;
    private ImageView iv_head;
    private TextView tv_name;
    BrowserBjqAdapter adapter;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Current user, read from the database in initView; its user ID goes with every feed request.
     */
    UserBean userBean;

    /**
     * 1-based number of the page last requested or loaded; refresh resets it to 1 and load-more
     * raises it before loading.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Backing data for the adapter, shared by network and cache loads; pages are appended in order
     * and the list is cleared only on refresh.
     */
    List<BJQBean> list = new ArrayList<>();

    private void initView(){
        tv_text_title.setText("党圈");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        // Reads cached page 1 into list before the first refresh, which clears list again once its
        // 1000 ms delay has passed.
        loadCache(true);
        try {
            // A DbException from this read skips every remaining setup step, including the
            // adapter, the refresh listener and the EventBus registration.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
            adapter = new BrowserBjqAdapter(this, list);
            lv_listview.setAdapter(adapter);
            ProgressLayout headerView = new ProgressLayout(this);
            headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_bg));
            refreshLayout.setHeaderView(headerView);
            refreshLayout.setFloatRefresh(true);
            refreshLayout.setOverScrollRefreshShow(false);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    lv_listview.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Refresh empties list and restarts from page 1, so the reloaded rows
                            // replace the old ones instead of being appended after them.
                            list.clear();
                            adapter.notifyDataSetChanged();
                            currentPage = 1;
                            // Offline, the cached copy of page 1 is used; it holds the response of
                            // the last successful request for that page.
                            if(NetUtil.hasNetNoToast(DQActivity.this)){
                                toGetAllMsg(true);
                            }else{
                                loadCache(true);
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    lv_listview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Raised before loading: with pages 1 and 2 shown, this asks for page
                            // 3, and a failure in onError or loadCache brings it back to 2.
                            currentPage++;
                            if(NetUtil.hasNetNoToast(DQActivity.this)){
                                toGetAllMsg(false);
                            }else{
                                loadCache(false);
                            }
                        }
                    }, 1000);
                }
            });
            // Starts the first refresh once the listener and adapter are in place, so page 1 is
            // fetched as soon as the screen opens.
            refreshLayout.startRefresh();
            adapter.setOnDelListener(new BrowserBjqAdapter.OnDelListener() {
                @Override
                public void onDel(int position) {
                    // position is the row index reported by the adapter; only the local list
                    // changes here, not the server or the cache.
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
            // onDestroy unregisters this; the registration is reached only when the database read
            // above succeeded.
            EventBus.getDefault().register(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void toGetAllMsg(final boolean isRefersh){
        // Form body: page number as text, the shared PAGE_SIZE and the user ID, so userBean must
        // already be loaded by initView.
        RequestParams params = new RequestParams(MConstants.QUERY_DQ);
        params.addBodyParameter("pageindex", currentPage + "");
        params.addBodyParameter("size", MConstants.PAGE_SIZE);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Rows come from the data array of the JSON object; a JSONException skips both the
                // list update and the caching step.
                if (StringUtil.isOk(result)) {
                    Gson g = new Gson();
                    try {
                        JSONObject obj = new JSONObject(result);
                        Type lt = new TypeToken<List<BJQBean>>() {
                        }.getType();
                        List<BJQBean> tempList = g.fromJson(obj.getJSONArray("data").toString(), lt);
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        DQCacheBean dqb = new DQCacheBean();
                        dqb.setPage(currentPage);
                        dqb.setContent(result);
                        try {
                            // Upserts the cache: an existing row for this page gets the new raw
                            // response, otherwise dqb is saved, so this path never adds a second
                            // row for a page it has already stored.
                            if (MyApplication.getInstance().db
                                    .selector(DQCacheBean.class).where("page", "=", currentPage)
                                    .count() > 0) {
                                MyApplication.getInstance().db
                                        .update(DQCacheBean.class,
                                                WhereBuilder.b("page", "=", currentPage),
                                                new KeyValue("content", result));
                            } else {
                                MyApplication.getInstance().db
                                        .save(dqb);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
                // The indicator is ended whether or not the body parsed, so a failed parse still
                // stops the spinner.
                if (isRefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
                // A failed refresh leaves the list empty, because onRefresh cleared it before
                // sending the request.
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
    @Event(R.id.edt_content)
    private void toSend(View view){
        // Opens SendContentActivity and passes it the same title text this screen shows.
        Intent intent = new Intent(this,SendContentActivity.class);
        intent.putExtra("title","党圈");
        startActivity(intent);
    }

    /**
     * Runs on the main thread because startRefresh touches views; every MessageEvent, whatever its
     * content, reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        refreshLayout.startRefresh();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view){
        finish();
    }

    /**
     * Reads the cached response for currentPage. A missing row or bad JSON throws, is caught, and
     * leaves list unchanged; a load-more then gives its page back. The indicator is stopped either
     * way.
     */
    private void loadCache(boolean isRefersh){
        try {
            DQCacheBean b = MyApplication.getInstance().db.selector(
                    DQCacheBean.class)
                    .where("page", "=", currentPage).findFirst();
            Gson g = new Gson();
            JSONObject obj = new JSONObject(b.getContent());
            Type lt = new TypeToken<List<BJQBean>>() {
            }.getType();
            List<BJQBean> tempList = g.fromJson(obj.getJSONArray("data").toString(), lt);
            list.addAll(tempList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            if (!isRefersh) {
                currentPage--;
            }
        }
        if (isRefersh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }
}
