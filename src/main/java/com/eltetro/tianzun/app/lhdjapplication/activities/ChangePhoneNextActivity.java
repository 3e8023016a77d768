/*
 * Second step of changing the account's phone number. It shows the number passed in the intent
 * extra "phone" and takes a verification code. On confirm it posts the number, the stored user's
 * ID and the code to the update endpoint. If StringUtil.isOk accepts the reply, the local user row
 * gets the new number and the screen closes; otherwise the failure is shown and the screen stays
 * open. initView must run before any submit, because the request reads the userBean it loads.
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
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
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

@ContentView(R.layout.ac_change_next_layout)
public class ChangePhoneNextActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_vcode)
    EditText et_vcode;

    /**
     * First UserBean row from the local database, loaded in initView. toPostPhone reads its ID and
     * writes the new number back into it, so it stays null if the lookup failed or found no row.
     */
    UserBean userBean;

    /**
     * Only seeds et_phone. The request and the local save read the field's text instead, so any
     * edit the user makes there is what gets sent.
     */
    String phone = "";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        tv_text_title.setText("填写验证码");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);

       try {
           userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
       }catch (DbException e){
           e.printStackTrace();
       }

        phone = getIntent().getStringExtra("phone");

        et_phone.setText(phone);

    }





    @Event(value = {R.id.tv_confirm})
    private void toSubmit(View view){
        // Without a network connection no request is made and no dialog is shown.
        if(NetUtil.hasNet(this)){
            toPostPhone();
        }
    }

    private void toPostPhone() {
        // The dialog opened here is closed in onSuccess and in onError.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.UPDATE_PHONE);
        params.addBodyParameter("userPhone",et_phone.getText().toString().trim());
        params.addBodyParameter("userID",userBean.getUserID());
        params.addBodyParameter("captcha",et_vcode.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(ChangePhoneNextActivity.this);


                if (StringUtil.isOk(result)) {
                    try {
                        // The saved number is read from the field again, so it matches what was
                        // posted unless the text changed during the request.
                        userBean.setUserPhone(et_phone.getText().toString().trim());
                        // The toast and finish run only if this save succeeds; a database error is
                        // printed and the screen stays open.
                        MyApplication.getInstance().db.saveOrUpdate(userBean);

                        Toast.show(ChangePhoneNextActivity.this, "更改成功", 0);
                        finish();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // A rejected reply leaves the local user row unchanged.
                    StringUtil.failToast(result, ChangePhoneNextActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(ChangePhoneNextActivity.this);
                Toast.show(ChangePhoneNextActivity.this, "服务器异常", 0);
                System.out.println(ex.toString());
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



    @Event(value = {R.id.iv_left_buttonimg})
    private void toBack(View view) {
        finish();
    }

    
}
