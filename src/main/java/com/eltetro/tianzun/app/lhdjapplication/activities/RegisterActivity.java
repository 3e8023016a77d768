/*
 * Lets a user start phone registration: the next button checks that the service terms box is
 * ticked, that the trimmed phone passes PhoneFormatCheckUtils.isChinaPhoneLegal and that
 * NetUtil.hasNet is true, then posts the phone to MConstants.QUERY_VERIFY. An accepted reply opens
 * RegisterCodeActivity with the phone as the "phone" extra and closes this screen, and any other
 * reply goes to StringUtil.failToast.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.PhoneFormatCheckUtils;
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
 *注册页面
 */
@ContentView(R.layout.ac_register_layout)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.et_phone)
    EditText et_phone;

    /**
     * While this box is unticked, the request is blocked whatever phone is typed.
     */
    @ViewInject(R.id.cb_fwtk)
    CheckBox cb_fwtk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the injected title and back-button views exist when
        // initView sets them.
        initView();
    }

    /**
     * 获取验证码
     */
    @Event(R.id.btn_next)
    private void toRegisterCode(View view) {
        // The checks run in a fixed order and only the first failure is reported: terms, then
        // phone format, then network. When hasNet is false, this method shows nothing.
        if (cb_fwtk.isChecked()) {
            // The phone is trimmed here and again where it is sent and passed on, so surrounding
            // spaces are never checked, sent or passed on.
            if (PhoneFormatCheckUtils.isChinaPhoneLegal(et_phone.getText().toString().trim())) {
                if (NetUtil.hasNet(this)) {
                    toPostPhone();
                }
            } else {
                Toast.show(this, "手机格式不正确", 0);
            }
        } else {
            Toast.show(this, "请先阅读并同意用户服务条款", 0);
        }
    }

    /**
     * 界面初始化
     */
    private void initView() {
        tv_text_title.setText("手机注册");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
    }

    /**
     * 验证手机号码是否可用
     */
    private void toPostPhone() {
        // The dialog opened here is closed in onSuccess and onError, which are the only callbacks
        // with code.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams requestParams = new RequestParams(MConstants.QUERY_VERIFY);
        requestParams.addBodyParameter("userPhone", et_phone.getText().toString().trim());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before branching, so both an accepted and a rejected
                // reply close it.
                ProgressDialogUtil.dismissProgress(RegisterActivity.this);
                if (StringUtil.isOk(result)) {
                    try {
                        Intent intent = new Intent(RegisterActivity.this, RegisterCodeActivity.class);
                        // RegisterCodeActivity reads this "phone" extra, shows it read-only and
                        // sends it with the registration. finish() drops this screen, so going
                        // back from the code screen does not return here.
                        intent.putExtra("phone", et_phone.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, RegisterActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(RegisterActivity.this);
                // Any transport or server failure ends here with one generic message, and the
                // details go only to stdout and the log.
                Toast.show(RegisterActivity.this, "服务器异常", 0);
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
        // Closes the screen without sending any request.
        finish();
    }
}
