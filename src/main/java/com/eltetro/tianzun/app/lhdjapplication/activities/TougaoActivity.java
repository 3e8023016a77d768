/*
 * Lets the stored user send a title and a text to ADD_TOUGAO. toSubmit requires a non-empty text,
 * toPostTougao posts both trimmed strings with the userID, and an OK reply closes the screen with
 * a toast. The user row is read once in initView, and only its userID is used.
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

/**
 * 我要投稿: sends a title and a text as an online submission.
 */
@ContentView(R.layout.ac_tougao_layout)
public class TougaoActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.et_title)
    EditText et_title;
    @ViewInject(R.id.et_content)
    EditText et_content;
    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        tv_text_title.setText("我要投稿");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.btn_submit)
    private void toSubmit(View view) {
        // Only the trimmed content is checked; the title is sent even when it is empty.
        if (StringUtil.isEmpty(et_content.getText().toString().trim())) {
            Toast.show(this, "投稿内容不能为空", 0);
        } else {
            toPostTougao();
        }
    }

    private void toPostTougao() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.ADD_TOUGAO);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("title", et_title.getText().toString().trim());
        // Both values are read again from the fields rather than passed in from toSubmit, with the
        // body under "details" and the heading under "title".
        params.addBodyParameter("details", et_content.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(TougaoActivity.this);
                if (StringUtil.isOk(result)) {
                    Toast.show(TougaoActivity.this, "投稿成功", 0);
                    // The screen closes only on an OK reply, so after a failure the typed text
                    // stays for another try.
                    finish();
                } else {
                    StringUtil.failToast(result, TougaoActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error, the progress dialog is dismissed and the form is kept as
                // typed.
                ProgressDialogUtil.dismissProgress(TougaoActivity.this);
                Toast.show(TougaoActivity.this, "服务器异常", 0);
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
