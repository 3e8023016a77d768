/*
 * Resets a forgotten password in two steps: first request a verification code for the phone
 * number, then submit the phone, the new password and the code. A successful code request sets the
 * shared field second to 60 and sends message 0 to the handler. The handler disables the send
 * button, shows the remaining seconds, decrements the count and reposts itself every second until
 * it reaches zero, then re-enables the button. Before any reset request, the password is checked
 * locally (not empty, at least six characters after trimming) and then the network is checked.
 * onDestroy clears any pending countdown messages.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound by annotation, so the injected view fields are only usable after
 * BaseActivity's onCreate has run.
 */
@ContentView(R.layout.ac_find_layout)
public class ForgetPwdActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.btn_vcode)
    Button btn_vcode;
    @ViewInject(R.id.et_vcode)
    EditText et_vcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, which would otherwise keep ticking on the closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView(){
        tv_text_title.setText("忘记密码");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
    }

    @Event(R.id.iv_left_button)
    private void toBack(View v){
        finish();
    }
    @Event(R.id.iv_show)
    private void toShow(View v){
        // Every tap sets the same plain-text transformation, so after the first tap the password
        // stays readable.
        et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }
    @Event(R.id.btn_vcode)
    private void toAgainSend(View v){
        // The handler disables this button while the countdown runs, so a new code can only be
        // requested before the first send or after the countdown ends.
        toPostPhone();
    }
    @Event(R.id.btn_pwd)
    private void toFindPwd(View v){
        // Both checks use the trimmed text and run in order: empty first, then length. For example
        // "  abc  " trims to 3 characters and gets the length toast, while "123456" passes.
        if (et_pwd.getText().toString().trim().equals("")){
            Toast.show(this,"密码不能为空",0);
        }else{
            if (et_pwd.getText().toString().trim().length()<6){
                Toast.show(this,"密码长度需6位以上",0);
            }else{
                // Only a valid password gets to the network check; when offline, nothing is sent
                // and nothing more is shown.
                if (NetUtil.hasNet(this)){
                    toPostFindPwd();
                }
            }
        }
    }

    private void toPostFindPwd(){
        ProgressDialogUtil.showProgress(this,0);
        RequestParams params = new RequestParams(MConstants.FIND_PWD);
        params.addBodyParameter("userPhone",et_phone.getText().toString().trim());
        // The password is trimmed here too, so the server gets exactly the string whose length was
        // checked.
        params.addBodyParameter("userPwd",et_pwd.getText().toString().trim());
        params.addBodyParameter("captcha",et_vcode.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(ForgetPwdActivity.this);
                // StringUtil.isRegister decides whether the reset worked. On success a
                // confirmation toast is shown and the screen closes; otherwise
                // StringUtil.failToast reports the response.
                if (StringUtil.isRegister(result,ForgetPwdActivity.this)){
                    try {
                        Toast.show(ForgetPwdActivity.this,"修改成功",0);
                        finish();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    StringUtil.failToast(result,ForgetPwdActivity.this);
                }
                Log.i("lc",result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(ForgetPwdActivity.this);
                // A network or server failure shows a generic server-error toast and keeps the
                // input, so the user can retry.
                Toast.show(ForgetPwdActivity.this,"服务器异常",0);
                System.out.println(ex.toString());
                Log.i("lc",ex.toString());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void toPostPhone(){
        ProgressDialogUtil.showProgress(this,0);
        RequestParams params = new RequestParams(MConstants.FIND_VERIFY);
        // The phone is sent trimmed and has no local format check, unlike on the login screen.
        params.addBodyParameter("userPhone",et_phone.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(ForgetPwdActivity.this);
                // The countdown starts only when StringUtil.isPhoneRegister accepts the response;
                // otherwise the button stays enabled and failToast explains why.
                if (StringUtil.isPhoneRegister(result,ForgetPwdActivity.this)){
                    try {
                        // Resetting to 60 here makes every successful send restart a full
                        // countdown, even after an earlier one has run down to zero.
                        second = 60;
                        // Sent without delay so "60s" shows at once and the button is disabled
                        // right away.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    StringUtil.failToast(result,ForgetPwdActivity.this);
                }
                Log.i("lc",result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(ForgetPwdActivity.this);
                Toast.show(ForgetPwdActivity.this,"服务器异常",0);
                System.out.println(ex.toString());
                Log.i("lc",ex.toString());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Shared between toPostPhone, which sets it, and the handler, which counts it down; it holds
     * the next number to show.
     */
    int second = 60;
    // Counts the verification code button down once per second
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Trace from 60: the first tick shows "60s" and leaves 59, and the sixtieth
                    // tick shows "1s" and leaves 0. So the next tick, about sixty seconds after
                    // the start, restores the resend label and the enabled style.
                    if (second<=0){
                        btn_vcode.setText("重新发送验证码");
                        btn_vcode.setEnabled(true);
                        btn_vcode.setBackgroundResource(R.drawable.button_shap);
                    } else {
                        btn_vcode.setEnabled(false);
                        btn_vcode.setBackgroundResource(R.drawable.button_gray_shap);
                        // The post-decrement shows the current value first and then lowers it for
                        // the next tick.
                        btn_vcode.setText(String.valueOf(second--)+"s");
                        // Each tick schedules the next; removing the pending messages in onDestroy
                        // breaks this chain.
                        handler.sendEmptyMessageDelayed(0,1000);
                    }
                    break;
            }
        }
    };
}
