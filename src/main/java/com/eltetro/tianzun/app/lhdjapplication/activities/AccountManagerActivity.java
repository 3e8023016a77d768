/*
 * Shows the stored user's phone, opens the password screen, and starts a phone change. A typed
 * number that passes the China phone check is posted to QUERY_VERIFY, and only an OK reply moves
 * on to ChangePhoneNextActivity with that number in the extra "phone". The user row is read from
 * the local database on each onResume, so the shown number follows any change made further along.
 * The request shows a progress dialog that onSuccess and onError dismiss; onCancelled and
 * onFinished do nothing.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.PhoneFormatCheckUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账号与安全: the bound phone, the way to change the password, and the first step of changing the
 * phone (the new number must be free; the server then sends it a code).
 */
@ContentView(R.layout.ac_account_manager_layout)
public class AccountManagerActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    /**
     * Stays null when no row is stored or the read fails; onResume then leaves tv_phone showing
     * whatever it had.
     */
    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_text_title.setText("账号与安全");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a number changed in the next step shows on return.
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (userBean != null) {
            tv_phone.setText(StringUtil.emptyString(userBean.getUserPhone()));
        }
    }

    @Event(R.id.rl_update_pwd)
    private void toUpdatePwd(View view) {
        Intent intent = new Intent(this, UpdatePwdActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btn_next)
    private void toNext(View view) {
        // The check runs on the trimmed text, and toPostPhone sends the same trimmed text, so
        // spaces around the number never reach the server.
        if (PhoneFormatCheckUtils.isChinaPhoneLegal(et_phone.getText().toString().trim())) {
            toPostPhone();
        } else {
            Toast.show(this, "手机格式不正确", 0);
        }
    }

    /**
     * Asks the server about the new number. An OK reply from StringUtil.isOk opens the next step,
     * and any other reply is handed whole to StringUtil.failToast.
     */
    private void toPostPhone() {
        ProgressDialogUtil.showProgress(this, 0);
        // The text is read again here into a final local so the callback, which runs later,
        // forwards exactly the number that was sent, even if the field is edited meanwhile.
        final String phone = et_phone.getText().toString().trim();
        RequestParams params = new RequestParams(MConstants.QUERY_VERIFY);
        params.addBodyParameter("userPhone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(AccountManagerActivity.this);
                if (StringUtil.isOk(result)) {
                    // The next step does not read the field; it gets the number only through this
                    // extra.
                    Intent intent = new Intent(AccountManagerActivity.this, ChangePhoneNextActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else {
                    StringUtil.failToast(result, AccountManagerActivity.this);
                }
                // The raw reply is logged under tag "lc" on both branches, after the UI has been
                // updated.
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(AccountManagerActivity.this);
                // A network failure gives only a generic toast; the screen stays so the user can
                // retry.
                Toast.show(AccountManagerActivity.this, "服务器异常", 0);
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

    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }
}
