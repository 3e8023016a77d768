/*
 * Sets up the title bar of a fee payment screen and lets the user choose between two payment
 * options, showing the mark beside the chosen option and hiding the other.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能 : 缴纳党费
 */
@ContentView(R.layout.ac_dfpay_layout)
public class DFPayActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;

    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @ViewInject(R.id.iv_zfb)
    ImageView iv_zfb;

    @ViewInject(R.id.iv_wx)
    ImageView iv_wx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    /**
     * Keeps exactly one mark visible after a tap; until the first tap, the marks show whatever
     * visibility the layout gives them.
     */
    @Event(value = {R.id.iv_alipay, R.id.wxpay})
    private void toSelPay(View view) {
        if (view.getId() == R.id.iv_alipay) {
            iv_zfb.setVisibility(View.VISIBLE);
            iv_wx.setVisibility(View.GONE);
        } else if (view.getId() == R.id.wxpay) {
            iv_zfb.setVisibility(View.GONE);
            iv_wx.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        tv_text_title.setText("党费缴纳");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        // The back icon comes from the mipmap resources here, and tapping it closes the screen
        // through toBack.
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
    }

    @Event(value = R.id.iv_left_buttonimg)
    private void toBack(View view) {
        this.finish();
    }
}
