/*
 * Shows the income and expense detail screen with a drop-down filter. Tapping ll_xq opens or
 * closes the filter list ll_xqlist. Picking all, income or expense shows only that row's check
 * image, then hides the list. No request in this class loads records.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.PayDetailsAdapter;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 收支明细
 */
@ContentView(R.layout.ac_paydetails_layout)
public class PayDetailsActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.lv_listview)
    ListView lv_listview;
    PayDetailsAdapter adapter;
    @ViewInject(R.id.ll_xq)
    LinearLayout ll_xq;
    @ViewInject(R.id.ll_xqlist)
    LinearLayout ll_xqlist;
    @ViewInject(R.id.iv_all)
    ImageView iv_all;
    @ViewInject(R.id.iv_out)
    ImageView iv_out;
    @ViewInject(R.id.iv_in)
    ImageView iv_in;
    @ViewInject(R.id.rl_all)
    RelativeLayout rl_all;
    @ViewInject(R.id.rl_out)
    RelativeLayout rl_out;
    @ViewInject(R.id.rl_in)
    RelativeLayout rl_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 选择筛选条件
     *
     * @param view
     */
    @Event({R.id.rl_all, R.id.rl_in, R.id.rl_out, R.id.ll_xqlist})
    private void toSel(View view) {
        // Each branch leaves exactly one of the three check images visible, matching the tapped
        // row.
        if (view.getId() == R.id.rl_all) {
            iv_all.setVisibility(View.VISIBLE);
            iv_in.setVisibility(View.GONE);
            iv_out.setVisibility(View.GONE);
        } else if (view.getId() == R.id.rl_out) {
            iv_all.setVisibility(View.GONE);
            iv_in.setVisibility(View.GONE);
            iv_out.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.rl_in) {
            iv_all.setVisibility(View.GONE);
            iv_in.setVisibility(View.VISIBLE);
            iv_out.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ll_xqlist) {
            ll_xqlist.setVisibility(View.GONE);
        }
        // Runs after every branch, so any pick closes the filter list.
        ll_xqlist.setVisibility(View.GONE);
    }


    /**
     * 展示详情筛选
     *
     * @param view
     */
    @Event(R.id.ll_xq)
    private void toShowXQ(View view) {
        // Toggles the list. A second tap on ll_xq closes a list that is already open.
        if (ll_xqlist.getVisibility() == View.VISIBLE) {
            ll_xqlist.setVisibility(View.GONE);
        } else {
            ll_xqlist.setVisibility(View.VISIBLE);
        }
    }


    private void initView() {
        tv_text_title.setText("收支明细");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        // The list adapter is created with null passed as its data.
        adapter = new PayDetailsAdapter(this, null);
        lv_listview.setAdapter(adapter);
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
