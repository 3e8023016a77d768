/*
 * Signs a user in with a phone number and password, then starts the push and chat sessions for
 * that user. It extends plain Activity, so it injects its own views, and it colours the status bar
 * on API 21 and above. The login button checks the phone format and a non-empty password before
 * posting. On an accepted response, the "data" object is parsed into a UserBean, its password is
 * replaced by StringUtil.hashPwd of the user ID and the typed password, and the bean is saved in
 * the app database. After that, toLoginSDK runs and MainActivity opens. The chat login runs on a
 * background thread and is not awaited before the switch to MainActivity.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.chat.cache.UserCacheManager;
import com.eltetro.tianzun.app.lhdjapplication.chat.helper.DemoHelper;
import com.eltetro.tianzun.app.lhdjapplication.utils.PhoneFormatCheckUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Because this is not BaseActivity, onCreate must call x.view().inject itself for the layout
 * annotation and the field bindings to take effect.
 */
@ContentView(R.layout.ac_login_layout)
public class LoginActivity extends Activity {
    @ViewInject(R.id.et_username)
    EditText et_username;
    @ViewInject(R.id.et_pwd)
    EditText et_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come right after super.onCreate: it sets the content view and fills et_username and
        // et_pwd, which are null until then.
        x.view().inject(this);

        try {
            // setStatusBarColor exists only from API 21. Any exception is swallowed, so the
            // default bar colour stays and login still works.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.main_top_bg));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Event(R.id.btn_login)
    private void toLogin(View v){
        // The phone format is checked before the password, so with both fields invalid only the
        // phone toast appears.
        if(!PhoneFormatCheckUtils.isChinaPhoneLegal(et_username.getText().toString().trim())){
            Toast.show(this,"手机格式不正确",0);
        }else{
            if (StringUtil.isEmpty(et_pwd.getText().toString().trim())){
                Toast.show(this,"密码不能为空",0);
            }else{
                // No network check is made here; when offline, the failure comes back through
                // onError as the server-error toast.
                toLogin();
            }
        }
    }

    @Event(R.id.tv_forget)
    private void toForget(View v){
        // Opened on top of the login screen, so going back from the reset screen returns here.
        Intent intent = new Intent(this,ForgetPwdActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tv_register)
    private void toRegister(View v){
        Intent intent = new Intent(this,RegisterActivity.class);
        startActivity(intent);
    }

    private void toLogin(){
        ProgressDialogUtil.showProgress(this,0);
        RequestParams params = new RequestParams(MConstants.LOGIN);
        params.addBodyParameter("userName",et_username.getText().toString().trim());
        params.addBodyParameter("userPwd",et_pwd.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(LoginActivity.this);
                // A response that StringUtil.isOk rejects goes to StringUtil.failToast and leaves
                // the user on this screen.
                if (StringUtil.isOk(result)){
                    try {
                        JSONObject jObj = new JSONObject(result);
                        // If "data" is missing or not an object, getJSONObject throws. The catch
                        // below then shows the login-failed toast, and nothing is saved.
                        JSONObject jData = jObj.getJSONObject("data");

                        Gson g = new Gson();
                        // The type token describes plain UserBean; it has no generic parameters.
                        Type lt = new TypeToken<UserBean>() {
                        }.getType();
                        UserBean uBean = g.fromJson(jData.toString(), lt);
                        // The password is read from the field again when the response arrives, and
                        // only its hash, combined with the server-supplied user ID, is stored in
                        // the bean.
                        uBean.setUserPwd(StringUtil.hashPwd(uBean.getUserID(), et_pwd.getText().toString().trim()));
                        // saveOrUpdate lets a user who logs in again overwrite their earlier row
                        // instead of adding a second one.
                        MyApplication.getInstance().db.saveOrUpdate(uBean);

                        // Returns as soon as the push alias call and the thread have been started,
                        // so MainActivity opens before the chat login result is known.
                        toLoginSDK(uBean);

                        Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.show(LoginActivity.this,"登录失败",0);
                    }
                }else {
                    StringUtil.failToast(result,LoginActivity.this);
                }
                Log.i("lc",result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(LoginActivity.this);
                Toast.show(LoginActivity.this,"服务器异常",0);
                System.out.println(ex.toString());
                Log.i("lc",ex.toString());
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    @Event(R.id.iv_show)
    private void toShow(View v){
        et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
        }
    };
    private void toLoginSDK(final UserBean bean){
        // Push is resumed before the alias is set, and the alias is the user ID so that pushes can
        // be addressed to this user.
        JPushInterface.resumePush(getApplicationContext());
        JPushInterface.setAlias(this, bean.getUserID(), new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                // Only the alias string returned in the callback is logged; the result code i is
                // not checked.
                Log.i("lc",s);
            }
        });
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // The blocking chat login runs off the UI thread; any exception thrown while
                    // starting it is only printed.
                    EMClient.getInstance().login(bean.getUserID(),"123456",new EMCallBack() {//回调
                        @Override
                        public void onSuccess() {
                            // On success the current chat user is recorded, and the display name
                            // is cached with an icon URL made by putting SERVER_IP before the
                            // user's icon path. Then stored conversations and groups are loaded.
                            DemoHelper.getInstance().setCurrentUserName(bean.getUserID());
                            UserCacheManager.save(bean.getUserID(),bean.getUserInfoName(),MConstants.SERVER_IP+bean.getUserInfoIcon());
                            EMClient.getInstance().chatManager().loadAllConversations();
                            EMClient.getInstance().groupManager().loadAllGroups();
                            Log.d("main", "登录聊天服务器成功！");
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {
                            // A chat login failure is only logged; the user is already in
                            // MainActivity and is not told.
                            Log.d("main", "登录聊天服务器失败！");
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
