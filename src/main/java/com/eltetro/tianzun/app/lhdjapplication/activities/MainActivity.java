/*
 * Decides on launch whether a user is stored. With none, it opens LoginActivity and ends. With
 * one, it injects the views, colours the status bar, and shows a bottom bar of five tabs that swap
 * fragments in fl_container. selectTab is the one place that changes the visible fragment, so the
 * first launch, tab clicks and the "rd" event all go through it and share current and fragments.
 * After the tabs are up, it registers with EventBus and fetches the certification record, whose
 * approval state is kept in the public static MPartyApprovalState.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.RZBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.event.MessageEvent;
import com.eltetro.tianzun.app.lhdjapplication.fragment.FiveFragment;
import com.eltetro.tianzun.app.lhdjapplication.fragment.FourFragment;
import com.eltetro.tianzun.app.lhdjapplication.fragment.OneFragment;
import com.eltetro.tianzun.app.lhdjapplication.fragment.ThreeFragment;
import com.eltetro.tianzun.app.lhdjapplication.fragment.TwoFragment;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Launcher and home screen: sends to the login screen when no user is stored, otherwise shows the
 * five tabs at the bottom.
 */
@ContentView(R.layout.ac_main_layout)
public class MainActivity extends FragmentActivity {
    /**
     * The party approval state of the stored user ("0" pending, "1" passed, "2" refused), "" when
     * unknown. Never null.
     */
    public static String MPartyApprovalState = "";

    @ViewInject(R.id.tv_tab_djzx)
    TextView tv_tab_djzx;
    @ViewInject(R.id.tv_tab_bmfw)
    TextView tv_tab_bmfw;
    @ViewInject(R.id.tv_tab_dyfw)
    TextView tv_tab_dyfw;
    @ViewInject(R.id.tv_tab_dyhd)
    TextView tv_tab_dyhd;
    @ViewInject(R.id.tv_tab_my)
    TextView tv_tab_my;

    UserBean userBean;
    /**
     * Tab views in the same order as fragments and newTab: index 0 is tv_tab_djzx, 1 tv_tab_bmfw,
     * 2 tv_tab_dyfw, 3 tv_tab_dyhd, 4 tv_tab_my.
     */
    TextView[] tabs;
    /**
     * One slot per tab, filled lazily; each non-null slot is the fragment added under tag "tab"
     * plus its index.
     */
    Fragment[] fragments = new Fragment[5];
    /**
     * Index of the visible tab. It is -1 before the first selection so that selectTab(0) in
     * onCreate is never skipped by the equality check.
     */
    int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Returning here matters: the views are not injected yet, so the code below would touch
        // null fields. This path also never registers with EventBus, which onDestroy allows for.
        if (userBean == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // FragmentActivity does not bind xUtils annotations by itself, so the @ContentView layout
        // and @ViewInject fields are bound here, after the login check.
        x.view().inject(this);
        try {
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.main_top_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabs = new TextView[]{tv_tab_djzx, tv_tab_bmfw, tv_tab_dyfw, tv_tab_dyhd, tv_tab_my};
        // Fragments a previous instance left in the manager are taken back instead of added twice.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        selectTab(0);
        EventBus.getDefault().register(this);
        toGetRZInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the instance that went to login and returned before register was called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Event(value = {R.id.tv_tab_djzx, R.id.tv_tab_bmfw, R.id.tv_tab_dyfw, R.id.tv_tab_dyhd, R.id.tv_tab_my})
    private void toTab(View view) {
        // Views are compared by identity; each view appears once in tabs, so at most one selectTab
        // call happens.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                selectTab(i);
            }
        }
    }

    /**
     * Shows tab index and hides the others. Each fragment is created on its first selection and
     * kept afterwards.
     */
    public void selectTab(int index) {
        // Reselecting the visible tab does nothing, so no empty transaction is committed.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every created fragment except the target is hidden, so exactly one stays visible.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && i != index) {
                ft.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            // The tag is what onCreate uses to find this fragment again when the activity is
            // recreated.
            ft.add(R.id.fl_container, fragments[index], "tab" + index);
        } else {
            ft.show(fragments[index]);
        }
        // commitAllowingStateLoss lets the switch go through even after onSaveInstanceState, for
        // example when an event arrives while stopped; such a change may be lost on restore.
        ft.commitAllowingStateLoss();
        current = index;
        // Example: with index 2, tab 2 is selected and coloured main_top_bg, while tabs 0, 1, 3
        // and 4 turn darker_gray.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_top_bg : android.R.color.darker_gray));
        }
    }

    private Fragment newTab(int index) {
        // Any index other than 0 to 3 yields FiveFragment, including 4.
        switch (index) {
            case 0:
                return new OneFragment();
            case 1:
                return new TwoFragment();
            case 2:
                return new ThreeFragment();
            case 3:
                return new FourFragment();
            default:
                return new FiveFragment();
        }
    }

    /**
     * "rd" opens the news tab; "chat" (a new friend request) refreshes the badges of the activity
     * tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("rd".equals(event.getMessage())) {
            selectTab(0);
        } else if ("chat".equals(event.getMessage())) {
            // Only a fragment already created is refreshed. The cast holds because slot 3 is only
            // ever filled by newTab(3) or the fragment tagged "tab3".
            if (fragments[3] != null) {
                ((FourFragment) fragments[3]).refreshBadges();
            }
        }
    }

    /**
     * Reads the user's party certification record and keeps its approval state in
     * MPartyApprovalState.
     */
    private void toGetRZInfo() {
        RequestParams params = new RequestParams(MConstants.QUERY_RZINFO);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Reset first, so a reply that is not OK or does not parse leaves "" instead of
                // the state from an earlier request.
                MPartyApprovalState = "";
                if (StringUtil.isOk(result)) {
                    try {
                        JSONObject dataObj = new JSONObject(result).getJSONObject("data");
                        RZBean rzBean = new Gson().fromJson(dataObj.toString(), RZBean.class);
                        MPartyApprovalState = StringUtil.emptyString(rzBean.getPartyApprovalState());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error, the field keeps whatever value it had before.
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
}
