/*
 * Shows the user's collected articles in a pull-to-refresh list, paged by currentPage. Each page
 * fetched from the server is appended to list, and its raw response is stored as a
 * CollectCacheBean keyed by page number. Without a network, the same page is read back from that
 * cache instead. Refresh clears the list and restarts at page 1, load-more moves to the next page,
 * and every path ends by stopping the matching indicator. Tapping a row opens NewsDetailsActivity
 * with that article's fields.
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
import com.eltetro.tianzun.app.lhdjapplication.adapter.CollectAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.CollectCacheBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.NewsListBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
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
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_collect_layout)
public class CollectActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.can_content_view)
    ListView lv_listview;
    /**
     * Bound to the same list object, so every addAll on list is followed by notifyDataSetChanged
     * to show the new rows.
     */
    CollectAdapter adapter;

    /**
     * Backing data shared by the adapter and the click handler; network and cache loads append to
     * it, and only a refresh clears it.
     */
    List<NewsListBean> list = new ArrayList<>();
    /**
     * 1-based page to fetch or read next. Load-more raises it before loading, and onError or
     * loadCache lowers it again when that load fails, so a retry asks for the same page.
     */
    int currentPage = 1;
    UserBean userBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        }catch (DbException e){
            e.printStackTrace();
        }
        tv_text_title.setText("我的收藏");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        loadCache(true);
        initRefresh();

        // userBean is read here, so the database lookup at the top of initView must come first.
        adapter = new CollectAdapter(this, list,userBean.getUserID());
        lv_listview.setAdapter(adapter);
        // Starting a refresh runs onRefresh, which empties the list and reloads page 1.
        refreshLayout.startRefresh();

        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CollectActivity.this, NewsDetailsActivity.class);
                // position indexes list directly, which holds because the adapter displays that
                // same list.
                intent.putExtra("details", list.get(position).getArticleDetails());
                intent.putExtra("articleID",list.get(position).getArticleID());
                intent.putExtra("time",list.get(position).getArticleCD());
                intent.putExtra("title",list.get(position).getArticleTitle());
                intent.putExtra("isCollect",list.get(position).getIsCollecting());
                startActivity(intent);
            }
        });

    }

    private void initRefresh() {
        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_bg));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The one-second delay posts the work to the UI thread through the ListView; the
                // list is cleared only when it fires, not when the pull starts.
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        currentPage = 1;
                        // The source is chosen without a toast: network for fresh data, otherwise
                        // the cached page 1.
                        if (NetUtil.hasNetNoToast(CollectActivity.this))
                            toGetCollect(true);
                        else
                            loadCache(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is raised before either loader runs, so both request and cache
                        // lookup use the new number.
                        currentPage++;
                        if (NetUtil.hasNetNoToast(CollectActivity.this))
                            toGetCollect(false);
                        else
                            loadCache(false);
                    }
                }, 1000);
            }
        });
    }
    /**
     * 获取收藏列表
     */
    private void toGetCollect(final boolean isRefersh) {
        RequestParams params = new RequestParams(MConstants.GET_COLLECT);
        // Sends the stored user's ID, the 1-based page index as text, and the page size.
        params.addBodyParameter("userID",userBean.getUserID());
        params.addBodyParameter("pageindex",currentPage+"");
        params.addBodyParameter("size",MConstants.PAGE_SIZE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that fails isOk adds nothing and keeps currentPage as it is, but the
                // indicator below is still stopped.
                if (StringUtil.isOk(result)){
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        // Articles are read from data.ArticleList; a missing key throws
                        // JSONException, which skips both the list update and the caching.
                        JSONArray arrObj = obj.getJSONObject("data").getJSONArray("ArticleList");
                        Gson g = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds
                        // NewsListBean objects rather than plain maps.
                        Type lt = new TypeToken<List<NewsListBean>>(){}.getType();
                        List<NewsListBean> tempList = g.fromJson(arrObj.toString(), lt);
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();

                        //缓存数据
                        CollectCacheBean cacheBean = new CollectCacheBean();
                        cacheBean.setPage(currentPage);
                        // The whole response text is cached, not just the array, so loadCache
                        // repeats the same data.ArticleList parse on it.
                        cacheBean.setContent(result);
                        try {
                            // Upsert by page: an existing row for this page gets only its content
                            // replaced, otherwise a new row is saved. For example, refreshing page
                            // 1 twice still leaves one page-1 row.
                            if (MyApplication.getInstance().db.selector(CollectCacheBean.class).where("page", "=", currentPage).count() > 0)
                                MyApplication.getInstance().db.update(CollectCacheBean.class, WhereBuilder.b("page", "=", currentPage), new KeyValue("content", result));
                            else
                                MyApplication.getInstance().db.save(cacheBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc",result);
                // Stops whichever indicator started this load, even when the reply was rejected or
                // failed to parse.
                if (isRefersh)
                    refreshLayout.finishRefreshing();
                else
                    refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh leaves currentPage at 1, the value onRefresh already set.
                if (isRefersh)
                    refreshLayout.finishRefreshing();
                else {
                    refreshLayout.finishLoadmore();
                    // A failed load-more gives its page back, so the next one asks for it again.
                    currentPage--;
                }

                // A toast is shown for both refresh and load-more failures.
                Toast.show(CollectActivity.this,"服务器异常",0);
                System.out.println(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }






    @Event(value = {R.id.iv_left_buttonimg})
    private void toBack(View view) {
        finish();
    }

    /**
     * If no row exists for currentPage, bean is null and the exception is swallowed. The same
     * happens when the stored content fails to parse. Either way the list is left unchanged, a
     * load-more gives its page back, and the refresh or load-more indicator is still stopped.
     */
    private void loadCache(boolean isRefersh) {
        try {
            // Reads the cached row for the current page. For example, after two offline load-mores
            // currentPage is 3, and only a stored page-3 row adds anything.
            CollectCacheBean bean = MyApplication.getInstance().db.selector(CollectCacheBean.class).where("page", "=", currentPage).findFirst();
            Gson g = new Gson();
            JSONObject obj = new JSONObject(bean.getContent());
            JSONArray arrObj = obj.getJSONObject("data").getJSONArray("ArticleList");
            Type lt = new TypeToken<List<NewsListBean>>(){}.getType();
            List<NewsListBean> tempList = g.fromJson(arrObj.toString(), lt);
            list.addAll(tempList);
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
            if (!isRefersh)
                currentPage--;
        }
        if (isRefersh)
            refreshLayout.finishRefreshing();
        else
            refreshLayout.finishLoadmore();
    }
}
