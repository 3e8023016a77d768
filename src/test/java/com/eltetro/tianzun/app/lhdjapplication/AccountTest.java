/*
 * Robolectric tests that walk the account flows through the app's screens: register from login,
 * log in, reset a forgotten password, and log out. Static helpers, shared with AccountRulesTest,
 * set field text, tap views through TestBackend.tap, wait for a toast or a started activity, and
 * click dialog buttons by label. Each next activity is built from the intent the previous screen
 * recorded, so every flow follows the real navigation. Direct calls to the login API check what
 * the server accepts afterwards.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eltetro.tianzun.app.lhdjapplication.activities.ForgetPwdActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.LoginActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.MainActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.RegisterActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.RegisterCodeActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.SettingActivity;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.chat.cache.UserCacheManager;
import com.eltetro.tianzun.app.lhdjapplication.chat.db.UserDao;
import com.eltetro.tianzun.app.lhdjapplication.chat.helper.DemoHelper;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the app's own screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    /**
     * Clears the recorded toasts first, so a toast left by an earlier step cannot satisfy a later
     * wait.
     */
    static void tap(Activity a, int viewId) throws Exception {
        ShadowToast.reset();
        TestBackend.tap(a.findViewById(viewId));
    }

    /** Taps, waits for the started activity and builds it. */
    static <T extends Activity> T follow(Activity from, int viewId, Class<T> next) throws Exception {
        tap(from, viewId);
        // A one-slot array lets the lambda hand back the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        TestBackend.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the tap opened a different screen than expected. The new activity is built from
        // the recorded intent so that its extras arrive.
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(next, started[0]).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int viewId, String toast) throws Exception {
        tap(a, viewId);
        TestBackend.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * findViewsWithText also matches labels that only contain the text, ignoring case, so only
     * Buttons whose label equals it exactly are clicked.
     */
    static void clickDialogButton(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
    }

    /**
     * Posts straight to the login API, bypassing the screens, and returns the reply's code, for
     * example "200" on success.
     */
    static String login(String phone, String pwd) throws Exception {
        return TestBackend.post("api/Users/Login", "userName=" + phone + "&userPwd=" + pwd).get("code").getAsString();
    }

    /** Logs in on LoginActivity; waits for MainActivity and the chat login. */
    private static UserBean logIn(LoginActivity login, String phone, String pwd) throws Exception {
        type(login, R.id.et_username, phone);
        type(login, R.id.et_pwd, pwd);
        follow(login, R.id.btn_login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The logged-in user is the first UserBean row. The wait ends when the chat cache holds
        // the user's name under their ID, which the helper takes as the sign that the chat login
        // has finished.
        UserBean user = MyApplication.getInstance().db.findFirst(UserBean.class);
        TestBackend.waitFor(() -> user.getUserInfoName().equals(UserCacheManager.getNickName(user.getUserID())));
        return user;
    }

    @Test
    public void registerFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = follow(login, R.id.tv_register, RegisterActivity.class);
        type(register, R.id.et_phone, "13912345678");
        ((CheckBox) register.findViewById(R.id.cb_fwtk)).setChecked(true);
        // A valid number with the terms ticked opens the code screen and closes the register
        // screen.
        RegisterCodeActivity code = follow(register, R.id.btn_next, RegisterCodeActivity.class);
        assertTrue(register.isFinishing());
        // The code is sent on entering the screen, so the send button starts disabled and lastCode
        // already holds the code.
        assertFalse(code.findViewById(R.id.btn_vcode).isEnabled());
        type(code, R.id.et_vcode, backend.lastCode("13912345678"));
        type(code, R.id.et_pwd, "abcdef");
        tap(code, R.id.btn_regist, "注册成功");
        assertTrue(code.isFinishing());
        // The new password works against the API once the screen has closed.
        assertEquals("200", login("13912345678", "abcdef"));
    }

    @Test
    public void logInOpensMain() throws Exception {
        // Push and chat are stopped first, so the checks below show that logging in starts both
        // again.
        JPushInterface.stopPush(null);
        EMClient.getInstance().logout(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserBean user = logIn(login, TestBackend.MEMBER_PHONE, TestBackend.PASSWORD);
        // The stored password is StringUtil.hashPwd of the user ID and the password.
        assertEquals(StringUtil.hashPwd(user.getUserID(), TestBackend.PASSWORD), user.getUserPwd()); // never the password itself
        // The chat session belongs to the user's ID, both in the chat client and in DemoHelper.
        assertEquals(user.getUserID(), EMClient.getInstance().getCurrentUser());
        assertEquals(user.getUserID(), DemoHelper.getInstance().getCurrentUserName());
        assertFalse(JPushInterface.isPushStopped(null));
    }

    @Test
    public void forgotPasswordThenLogInWithNewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetPwdActivity find = follow(login, R.id.tv_forget, ForgetPwdActivity.class);
        type(find, R.id.et_phone, TestBackend.USER_PHONE);
        tap(find, R.id.btn_vcode);
        // The button turns disabled once the code has gone out, so lastCode can then be read.
        TestBackend.waitFor(() -> !find.findViewById(R.id.btn_vcode).isEnabled());
        type(find, R.id.et_vcode, backend.lastCode(TestBackend.USER_PHONE));
        type(find, R.id.et_pwd, "654321");
        tap(find, R.id.btn_pwd, "修改成功");
        assertTrue(find.isFinishing());
        logIn(login, TestBackend.USER_PHONE, "654321");
        // After the reset, the old password is refused with code 10002.
        assertEquals("10002", login(TestBackend.USER_PHONE, TestBackend.PASSWORD));
    }

    @Test
    public void logOutClearsEverythingAndOpensLogin() throws Exception {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), TestBackend.MEMBER_PHONE, TestBackend.PASSWORD);
        // A friend request row and a chat contact are saved so the checks below can see that
        // logout removes them.
        MyApplication.getInstance().db.save(new AddFriendBean());
        new UserDao(null).saveContact(new EaseUser("x"));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, R.id.ll_exit);
        // Confirms the logout dialog by its 确定 button.
        clickDialogButton("确定");
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK opens login on a fresh task, so Back cannot return to the
        // logged-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(setting.isFinishing());
        // Logout must leave no user, friend request or user cache rows, no contacts, push stopped
        // and no chat user.
        assertNull(MyApplication.getInstance().db.findFirst(UserBean.class));
        assertNull(MyApplication.getInstance().db.findFirst(AddFriendBean.class));
        assertNull(MyApplication.getInstance().db.findFirst(UserCacheManager.UserCache.class));
        assertTrue(DemoHelper.getInstance().getContactList().isEmpty());
        assertTrue(JPushInterface.isPushStopped(null));
        assertEquals("", EMClient.getInstance().getCurrentUser());
    }
}
