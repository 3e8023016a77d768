/*
 * Shows a screen built from ac_about_layout, with its title set, the title shown in white and a
 * back arrow that closes it; the screen does nothing else.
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
 * 编辑回复界面
 */
@ContentView(R.layout.ac_about_layout)
public class EditCommentActivity extends BaseActivity{
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    /**
     * Sets up the header: the title text, white #FFFFFF color, and the back-press icon on the left
     * button.
     */
    private void initView(){
        tv_text_title.setText("回复");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
    }
    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view){
        finish();
    }
}
