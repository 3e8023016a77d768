/*
 * Lets the user send free-text feedback with an optional email and phone number, and posts it to
 * the feedback endpoint together with the app's version name. The layout and views are bound
 * through xUtils annotations, and the title bar is set up once the activity is created. Tapping
 * submit checks for a network connection and shows a progress dialog before posting. The callback
 * dismisses the dialog and closes the screen only when StringUtil.isOk accepts the response.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_feedback_layout)
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.et_details)
    EditText et_details;
    @ViewInject(R.id.et_email)
    EditText et_email;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences the injected views, so it has to run after super.onCreate.
        initView();
    }

    private void initView(){
        tv_text_title.setText("意见反馈");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
    }

    @Event(R.id.btn_fankui)
    private void toSub(View v){
        // When NetUtil.hasNet returns false, nothing is sent and this method shows no message, so
        // the tap just does nothing.
        if (NetUtil.hasNet(this)){
            toFeedBack();
        }
    }
    @Event(R.id.iv_left_button)
    private void toBack(View v){
        finish();
    }

    private void toFeedBack(){
        // The dialog opened here is closed in onSuccess and onError.
        ProgressDialogUtil.showProgress(this,0);
        RequestParams params = new RequestParams(MConstants.FEEDBACK);
        // The three fields are sent as typed, without trimming or checking, so an empty field is
        // posted as an empty string.
        params.addBodyParameter("feedbackDetails",et_details.getText().toString());
        params.addBodyParameter("feedbackEmail",et_email.getText().toString());
        params.addBodyParameter("feedbackPhone",et_phone.getText().toString());
        // The version name is looked up again on every submit.
        params.addBodyParameter("feedbackEdition",getVersion());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(FeedBackActivity.this);
                // If the response is not accepted, the screen stays open with its input intact so
                // the user can submit again.
                if (StringUtil.isOk(result)){
                    finish();
                }
                Log.i("lc",result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the dialog is closed and the error is only logged, so the
                // user sees no message.
                ProgressDialogUtil.dismissProgress(FeedBackActivity.this);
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

    //得到版本号
    public String getVersion() {
        // Reads versionName from this app's own package, and any exception during the lookup falls
        // back to "1.0".
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            return "1.0";
        }
    }
}
