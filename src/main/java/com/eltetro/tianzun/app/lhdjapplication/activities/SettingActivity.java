/*
 * Settings screen: shows the app cache size and clears it after confirmation, opens the feedback,
 * about and account pages, and logs the user out. initView loads the stored user row so that
 * toExit can delete it. Logout wipes the local user, friend and chat-contact data, stops push and
 * the chat session, then restarts at the login screen in a fresh task. Each destructive action is
 * behind a LemonHello dialog whose cancel button only hides it.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.chat.cache.UserCacheManager;
import com.eltetro.tianzun.app.lhdjapplication.chat.db.DemoDBManager;
import com.eltetro.tianzun.app.lhdjapplication.utils.CleanMessageUtil;
import com.hyphenate.chat.EMClient;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_setting_layout)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    /**
     * Loaded in initView and deleted from the local database on logout.
     */
    UserBean userBean;
    @ViewInject(R.id.tv_cache)
    TextView tv_cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 退出当前账户
     *
     * @param view
     */
    @Event(R.id.ll_exit)
    private void toExit(View view) {
        try {
            // Any exception while building or showing the dialog is only printed, and the screen
            // stays as it is.
            LemonHello.getWarningHello("您确定退出当前账户？", "")
                    .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                            helloView.hide();
                        }
                    }))
                    .addAction(new LemonHelloAction("确定", Color.RED, new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                            helloView.hide();
                            try {
                                // Local data is cleared first; if a delete throws DbException, the
                                // push stop, chat logout and navigation are all skipped and the
                                // user stays on this screen.
                                MyApplication.getInstance().db.delete(userBean);
                                MyApplication.getInstance().db.delete(AddFriendBean.class);
                                UserCacheManager.delAll();
                                DemoDBManager.getInstance().deleteAllContact();
                                // Push is stopped before the chat logout, so the device stops
                                // receiving pushes once the local account data is gone.
                                JPushInterface.stopPush(getApplicationContext());
                                EMClient.getInstance().logout(true);
                                Intent intent = new Intent();
                                intent.setClass(SettingActivity.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // the login screen cannot return to any signed-in screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                SettingActivity.this.finish();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    })).show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
            tv_text_title.setText("设置");
            iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
            // getTotalCacheSize may throw any Exception while the outer catch handles only
            // DbException, so this inner catch limits a failure to an unset cache label.
            try {
                tv_cache.setText(CleanMessageUtil.getTotalCacheSize(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空缓存并显示
     *
     * @param view
     */
    @Event(R.id.ll_clear)
    private void toClear(View view) {
        LemonHello.getWarningHello("您确认清空缓存吗？", "")
                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide();
                    }
                }))
                .addAction(new LemonHelloAction("确定", Color.RED, new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        // The size is computed again after clearing, so the label shows whatever
                        // cache is left.
                        CleanMessageUtil.clearAllCache(SettingActivity.this);
                        try {
                            tv_cache.setText(CleanMessageUtil.getTotalCacheSize(SettingActivity.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        helloView.hide();
                    }
                }))
                .show(this);
    }

    @Event(R.id.ll_feedback)
    private void toFeedBack(View view) {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_about)
    private void toAbout(View view) {
        // The about page is a WebViewActivity started without extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
    }

    /**
     * 账号与安全
     *
     * @param view
     */
    @Event(R.id.ll_accountmanager)
    private void toAccount(View view) {
        Intent intent = new Intent(this, AccountManagerActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_left_button)
    private void toBack(View view) {
        finish();
    }
}
