/*
 * Shows the result screen for a party-member verification that did not pass. The screen offers to
 * resubmit or to finish. Resubmitting posts a delete request with the first stored user's id. When
 * the response is accepted, it opens RZActivity and closes this screen so the user starts
 * verification again. The finish button and the back icon only close the screen.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 党员认证入口（未通过）
 */
@ContentView(R.layout.ac_no_rz_layout)
public class NoRZActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        try {
            // Loads the stored user whose id the delete request sends. A DbException is only
            // printed.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_text_title.setText("认证未通过");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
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


    /**
     * 重新提交
     *
     * @param view
     */
    @Event(R.id.btn_resubmit)
    private void toReSubmit(View view) {
        // Resubmitting goes through clearing the stored verification on the server first. The user
        // reaches RZActivity only from that request's success path.
        toDelRZInfo();
    }

    /**
     * 完成
     *
     * @param view
     */
    @Event(R.id.btn_finish)
    private void toFinish(View view) {
        finish();
    }


    /**
     * Shows a progress dialog and posts the user id to DEL_RZ. Both onSuccess and onError dismiss
     * the dialog, so it closes whether or not the request succeeds.
     */
    private void toDelRZInfo() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.DEL_RZ);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(NoRZActivity.this);
                // Only a response that StringUtil.isOk accepts moves the user on. Otherwise the
                // user stays on this screen and can tap resubmit again.
                if (StringUtil.isOk(result)) {
                    Intent intent = new Intent(NoRZActivity.this, RZActivity.class);
                    startActivity(intent);
                    // Finishing after starting RZActivity takes this screen off the back stack, so
                    // going back from RZActivity does not return to the failed result.
                    finish();
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                ProgressDialogUtil.dismissProgress(NoRZActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
