/*
 * Shows a paged list of FileBean entries from the GET_FILE endpoint beneath a fixed list header.
 * Pull-to-refresh clears the list and requests page 1, and load-more requests the next page; both
 * wait 1000 ms before sending. Each response's faqFileList array, found inside its data object, is
 * appended to the list that the DWGZAdapter shows. No cache is kept, and the request carries no
 * user parameter.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.DWGZAdapter;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.FileBean;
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
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_dwgz_layout)
public class DWGZActivity extends BaseActivity {
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;

    @ViewInject(R.id.lv_listview)
    ListView lv_listview;
    DWGZAdapter adapter;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * 1-based number of the page last requested; refresh resets it to 1.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    List<FileBean> list = new ArrayList<>();

    private void initView() {
        tv_text_title.setText("党委规章");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        // Added as a ListView header, so it takes position 0 and ListView row positions run one
        // ahead of the indexes in list.
        View header = LayoutInflater.from(this).inflate(R.layout.head_dwgz_layout, null);
        lv_listview.addHeaderView(header);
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
                        // Clearing before the request means a failed refresh leaves the list
                        // empty.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        currentPage = 1;
                        toGetFile(true);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request. A failed load-more rolls the page
                        // number back in onError.
                        currentPage++;
                        toGetFile(false);
                    }
                }, 1000);
            }
        });
        // This is called before the adapter exists. It still works because the refresh body is
        // posted with a 1000 ms delay and cannot run until initView has returned, after the
        // adapter has been set below.
        refreshLayout.startRefresh();
        adapter = new DWGZAdapter(this, list);
        lv_listview.setAdapter(adapter);
    }

    private void toGetFile(final boolean isRefersh){
        // Sends only the page number as text and the shared PAGE_SIZE.
        RequestParams params = new RequestParams(MConstants.GET_FILE);
        params.addBodyParameter("pageindex", currentPage + "");
        params.addBodyParameter("size", MConstants.PAGE_SIZE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson g = new Gson();
                if (StringUtil.isOk(result)) {
                    try {
                        // Expects an object whose data member is an object holding the faqFileList
                        // array; any other shape is caught below and leaves list unchanged.
                        JSONArray fileArray = new JSONObject(result).getJSONObject("data").getJSONArray("faqFileList");
                        Type lt = new TypeToken<List<FileBean>>() {
                        }.getType();
                        List<FileBean> tempList = g.fromJson(fileArray.toString(), lt);
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
                // The indicator is stopped whether or not parsing worked.
                if (isRefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error shows a toast, while a parse failure in onSuccess is only
                // logged.
                Toast.show(DWGZActivity.this, "服务器异常", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
                if (isRefersh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                    // Undoes the increment from onLoadMore: if page 3 fails, currentPage goes back
                    // to 2 and the next load-more asks for 3 again.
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
    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }
}
