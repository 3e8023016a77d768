/*
 * Runs the second registration step. It shows the phone handed over by RegisterActivity read-only,
 * runs a 60-step resend countdown through handler, and posts the phone, password and captcha to
 * MConstants.ADD_USER. The countdown starts as soon as the screen opens and keeps the resend
 * button disabled. When second reaches zero the button is enabled, and tapping it posts the phone
 * to MConstants.QUERY_VERIFY again; on success this resets second to 60 and restarts the
 * countdown. onDestroy clears handler's queue so no tick fires after the screen is closed.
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
 * 注册
 */
@ContentView(R.layout.ac_register_code_layout)
public class RegisterCodeActivity extends BaseActivity{
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.btn_vcode)
    Button btn_vcode;
    @ViewInject(R.id.et_vcode)
    EditText et_vcode;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the injected views exist when initView fills them.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, which would otherwise keep ticking on the closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView(){
        // The previous screen's "phone" extra replaces the empty default. The registration sends
        // this field, not the text box.
        phone = getIntent().getStringExtra("phone");
        tv_text_title.setText("手机验证");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        et_phone.setText(phone);
        // Disabled so that toPostPhone, which reads et_phone, resends for the same number that is
        // registered.
        et_phone.setEnabled(false);

        // Starts the countdown at once, so the resend button is disabled from the moment the
        // screen opens.
        handler.sendEmptyMessage(0);
    }

    /**
     * Seconds left before a resend is allowed. The handler counts it down and toPostPhone resets
     * it.
     */
    int second = 60;
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so messages
     * run on the main looper and may touch the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // At zero the button is restored and no further message is posted, which ends
                    // the loop.
                    if (second <= 0) {
                        //重新获取验证码
                        btn_vcode.setText("重新发送验证码");
                        btn_vcode.setEnabled(true);
                        btn_vcode.setBackgroundResource(R.drawable.button_shap);
                    } else {
                        //重新获取验证码不可用状态
                        btn_vcode.setEnabled(false);
                        btn_vcode.setBackgroundResource(R.drawable.button_gray_shap);
                        // Post-decrement shows the value before counting down. Starting at 60, the
                        // button reads 60s, 59s and so on down to 1s. On the 61st message second
                        // is 0 and this branch no longer runs, about 60 seconds after the first
                        // message.
                        btn_vcode.setText(second-- + "s");
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * 密码显示
     */
    @Event(R.id.tv_show)
    private void toShow(View view){
        // Switches the password to plain text; nothing in this class switches it back.
        Toast.show(this,"ok",1);
        et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * 再次发送验证码
     */
    @Event(R.id.btn_vcode)
    private void toAgainSend(View view){
        // Only reachable once the countdown has re-enabled the button, since a disabled button
        // receives no clicks.
        toPostPhone();
    }

    /**
     * 注册
     */
    @Event(R.id.btn_regist)
    private void toRegister(View view){
        // Empty is tested before length so it gets its own message. Both tests use the trimmed
        // text that is sent. For example, "12345" is rejected and "123456" passes.
        if (et_pwd.getText().toString().trim().equals("")) {
            Toast.show(this, "密码不能为空", 0);
        } else if (et_pwd.getText().toString().trim().length() < 6) {
            Toast.show(this, "密码长度需6位以上", 0);
        } else {
            // With no network, nothing is sent and this method shows nothing.
            if (NetUtil.hasNet(this)) {
                toPostRegister();
            }
        }
    }


    /**
     * 注册
     */
    private void toPostRegister() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams requestParams = new RequestParams(MConstants.ADD_USER);
        // Password and captcha are trimmed, and the phone is the value taken from the intent.
        requestParams.addBodyParameter("userPhone", phone);
        requestParams.addBodyParameter("userPwd",et_pwd.getText().toString().trim());
        requestParams.addBodyParameter("captcha",et_vcode.getText().toString().trim());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(RegisterCodeActivity.this);
                // On acceptance the screen closes with a success toast. RegisterActivity has
                // already finished, so it is not the screen that appears next.
                if (StringUtil.isRegister(result, RegisterCodeActivity.this)) {
                    try {
                        Toast.show(RegisterCodeActivity.this, "注册成功", 0);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, RegisterCodeActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures share one generic message, and the entered password
                // and code stay in their fields for another try.
                ProgressDialogUtil.dismissProgress(RegisterCodeActivity.this);
                Toast.show(RegisterCodeActivity.this, "服务器异常", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 验证手机号码是否可用
     */
    private void toPostPhone() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams requestParams = new RequestParams(MConstants.QUERY_VERIFY);
        requestParams.addBodyParameter("userPhone", et_phone.getText().toString().trim());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(RegisterCodeActivity.this);
                // Uses isPhoneRegister, unlike RegisterActivity's isOk check on the same endpoint,
                // to decide whether a resend was accepted.
                if (StringUtil.isPhoneRegister(result, RegisterCodeActivity.this)) {
                    try {

                        // Resetting before sending the message matters: with second still 0, the
                        // handler would re-enable the button at once instead of counting down.
                        second = 60;
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, RegisterCodeActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(RegisterCodeActivity.this);
                Toast.show(RegisterCodeActivity.this, "服务器异常", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 返回
     */
    @Event(R.id.iv_left_button)
    private void toBack(View view) {
        // Leaves without registering; onDestroy stops the countdown.
        finish();
    }
}
