/*
 * Lets the signed-in user change their password. The stored user row is read from the local
 * database when the screen opens. The save button checks the entered old password against that row
 * and validates the new one, and only then posts the change to the server. On a success reply the
 * local row is updated the same way the stored value is formed, so later checks compare against
 * the new password.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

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

@ContentView(R.layout.ac_update_pwd_layout)
public class UpdatePwdActivity extends BaseActivity {
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.et_n_pwd)
    EditText et_n_pwd;
    @ViewInject(R.id.et_o_pwd)
    EditText et_o_pwd;
    /**
     * Local user row loaded in initView; its password field is compared against, and later
     * overwritten with, the result of StringUtil.hashPwd on the user ID and a plain password.
     */
    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        tv_text_title.setText("修改密码");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        try {
            // findFirst returns the first UserBean row; on DbException the error is only printed
            // and userBean stays null.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs three checks in order and stops at the first that fails: the old password matches the
     * stored value, the trimmed new password has at least 6 characters, and the new password
     * differs from the old one. For example, a 5-character new password is rejected before any
     * request is sent.
     */
    @Event(R.id.text_save)
    private void toSubmit(View view) {
        if (!userBean.getUserPwd().equals(StringUtil.hashPwd(userBean.getUserID(), et_o_pwd.getText().toString().trim()))) {
            Toast.show(this, "当前密码错误", 0);
        } else {
            if (et_n_pwd.getText().toString().trim().length() < 6) {
                Toast.show(this, "新密码必须大于6位", 0);
            } else {
                if (et_o_pwd.getText().toString().equals(et_n_pwd.getText().toString().trim())) {
                    Toast.show(this, "新密码不能和原始密码一致", 0);
                } else {
                    toPostUpdatePwd();
                }
            }
        }

    }

    /**
     * Sends the user ID and the trimmed new password as form fields; the progress dialog shown
     * here is dismissed in both onSuccess and onError.
     */
    private void toPostUpdatePwd() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.UPDATE_PWD);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("userPwd", et_n_pwd.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(UpdatePwdActivity.this);
                // Only when StringUtil.isRegister accepts the reply is the local row rewritten and
                // the screen closed; otherwise StringUtil.failToast reports the reply and the user
                // stays on this screen.
                if (StringUtil.isRegister(result, UpdatePwdActivity.this)) {
                    try {
                        // Stores the new password through hashPwd with the user ID so the next
                        // toSubmit check compares values of the same form; the activity finishes
                        // only if the database save does not throw.
                        userBean.setUserPwd(StringUtil.hashPwd(userBean.getUserID(), et_n_pwd.getText().toString().trim()));
                        MyApplication.getInstance().db.saveOrUpdate(userBean);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, UpdatePwdActivity.this);
                }

                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(UpdatePwdActivity.this);
                Toast.show(UpdatePwdActivity.this, "服务器异常", 0);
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

    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }
}
