/*
 * Robolectric tests for the refusals on the register, register-code, login and forgot-password
 * screens, plus StringUtil's reply reading, ProgressDialogUtil and the phone check. Each test
 * drives real activities through AccountTest's type and tap helpers and waits for the expected
 * toast text. The backend's lastCode is read to learn which verification code was issued, or to
 * show that none was.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.eltetro.tianzun.app.lhdjapplication.activities.ForgetPwdActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.LoginActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.RegisterActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.RegisterCodeActivity;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.PhoneFormatCheckUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

import static com.eltetro.tianzun.app.lhdjapplication.AccountTest.type;
import static com.eltetro.tianzun.app.lhdjapplication.AccountTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refusals, codes that don't match, reading replies, phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private static final String NEW_PHONE = "13912345678";
    private Backend backend;

    /**
     * Starts TestBackend before each test and keeps the handle for reading issued codes.
     */
    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @Test
    public void registerRefusesBadPhoneUntickedTermsAndTakenPhone() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        CheckBox terms = register.findViewById(R.id.cb_fwtk);
        // 12912345678 has 2 as its second digit, outside 3 to 9, so the format toast is expected
        // even with the terms ticked.
        type(register, R.id.et_phone, "12912345678");
        terms.setChecked(true);
        tap(register, R.id.btn_next, "手机格式不正确");
        type(register, R.id.et_phone, NEW_PHONE);
        terms.setChecked(false);
        tap(register, R.id.btn_next, "请先阅读并同意用户服务条款");
        // Neither refusal may have sent a code to the new number.
        assertNull(backend.lastCode(NEW_PHONE));
        type(register, R.id.et_phone, TestBackend.USER_PHONE);
        terms.setChecked(true);
        // An already registered number gets the registered-number text, and no next screen is
        // opened.
        tap(register, R.id.btn_next, "该手机号已注册");
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerCodeRefusesShortPasswordsAndCodesThatDoNotMatch() throws Exception {
        // Issues a code to another number first, so that a valid code for the wrong phone can be
        // tried below.
        TestBackend.post("api/Users/RegisterSMSVerify", "userPhone=13912340000");
        TestBackend.post("api/Users/RegisterSMSVerify", "userPhone=" + NEW_PHONE);
        String first = backend.lastCode(NEW_PHONE);
        RegisterCodeActivity screen = Robolectric.buildActivity(RegisterCodeActivity.class,
                new Intent().putExtra("phone", NEW_PHONE)).setup().get();
        type(screen, R.id.et_vcode, first);
        tap(screen, R.id.btn_regist, "密码不能为空");
        // This is six characters counting the trailing space, yet it is refused as too short, so
        // the length is expected to be counted without the space.
        type(screen, R.id.et_pwd, "12345 ");
        tap(screen, R.id.btn_regist, "密码长度需6位以上");
        type(screen, R.id.et_pwd, "123456");
        // A real code issued to a different number must still be refused for this one.
        type(screen, R.id.et_vcode, backend.lastCode("13912340000"));
        tap(screen, R.id.btn_regist, "验证码错误");

        Button resend = screen.findViewById(R.id.btn_vcode);
        // Advancing the main looper past the 60 second countdown re-enables the resend button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        tap(screen, R.id.btn_vcode);
        TestBackend.waitFor(() -> !resend.isEnabled());
        assertEquals("60s", resend.getText().toString());
        String second = backend.lastCode(NEW_PHONE);
        // After a resend the first code is refused, so only the latest code counts.
        type(screen, R.id.et_vcode, first);
        tap(screen, R.id.btn_regist, "验证码错误");
        type(screen, R.id.et_vcode, second);
        tap(screen, R.id.btn_regist, "注册成功");
        // FindPwd then refuses the code that was spent on registering.
        assertEquals("验证码错误", TestBackend.post("api/Users/FindPwd", "userPhone=" + NEW_PHONE
                + "&userPwd=654321&captcha=" + second).get("msg").getAsString());
    }

    @Test
    public void loginRefusesBadPhoneEmptyAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits, one short, so the format check fails.
        type(login, R.id.et_username, "1380000000");
        tap(login, R.id.btn_login, "手机格式不正确");
        type(login, R.id.et_username, TestBackend.MEMBER_PHONE);
        // A password of only spaces counts as empty.
        type(login, R.id.et_pwd, "  ");
        tap(login, R.id.btn_login, "密码不能为空");
        type(login, R.id.et_pwd, "654321");
        tap(login, R.id.btn_login, "密码错误");
        // A refused login stores no user row and opens no screen.
        assertNull(MyApplication.getInstance().db.findFirst(UserBean.class));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordRefusesUnknownPhoneAndWrongCode() throws Exception {
        ForgetPwdActivity find = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        Button send = find.findViewById(R.id.btn_vcode);
        type(find, R.id.et_phone, NEW_PHONE);
        // An unknown number gets no code, and the send button stays enabled with no countdown.
        tap(find, R.id.btn_vcode, "该手机号未注册");
        assertTrue(send.isEnabled());
        assertNull(backend.lastCode(NEW_PHONE));

        type(find, R.id.et_phone, TestBackend.USER_PHONE);
        type(find, R.id.et_vcode, "1");
        type(find, R.id.et_pwd, "654321");
        // A wrong code keeps the screen open and leaves the old password working, which the direct
        // login returning 200 confirms.
        tap(find, R.id.btn_pwd, "验证码错误");
        assertFalse(find.isFinishing());
        assertEquals("200", AccountTest.login(TestBackend.USER_PHONE, TestBackend.PASSWORD));
    }

    @Test
    public void stringUtilReadsReplies() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(StringUtil.isOk("{\"code\":\"200\",\"data\":null}"));
        // A code sent as the JSON number 200 also passes, because optString turns the number into
        // the string "200".
        assertTrue(StringUtil.isRegister("{\"code\":200}", ctx));
        assertFalse(StringUtil.isPhoneRegister("{\"code\":\"10003\",\"msg\":\"x\"}", ctx));
        // With no code field, optString falls back to null, so the reply fails.
        assertFalse(StringUtil.isOk("{\"msg\":\"200\"}"));
        assertFalse(StringUtil.isOk(null));
        // Pairs of reply and expected toast: a msg is shown as it is, the registered-number code
        // overrides its msg, an empty msg becomes 操作失败, and unreadable or null replies give 网络异常.
        String[][] cases = {
                {"{\"code\":\"10002\",\"msg\":\"密码错误\"}", "密码错误"},
                {"{\"code\":\"10003\",\"msg\":\"exists\"}", "该手机号已注册"},
                {"{\"code\":\"10002\",\"msg\":\"\"}", "操作失败"},
                {"not json", "网络异常"},
                {null, "网络异常"}};
        for (String[] c : cases) {
            StringUtil.failToast(c[0], ctx);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aSecondProgressDialogClosesTheFirst() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opening a second progress dialog must close the first, and dismissProgress then closes
        // the second.
        ProgressDialogUtil.showProgress(login, 0);
        android.app.Dialog first = ProgressDialogUtil.dl;
        ProgressDialogUtil.showProgress(login, 0);
        ProgressDialogUtil.dismissProgress(login);
        assertFalse(first.isShowing());
        assertFalse(ProgressDialogUtil.dl.isShowing());
    }

    @Test
    public void phoneFormat() {
        for (String ok : new String[]{"13012345678", "15912345678", "19999999999"}) {
            assertTrue(ok, PhoneFormatCheckUtils.isChinaPhoneLegal(ok));
        }
        // Refused in order: null, empty, second digit 2, ten digits, twelve digits, a letter, and
        // a leading space, which the anchored pattern does not allow.
        for (String bad : new String[]{null, "", "12012345678", "1381234567", "138123456789", "1381234567a",
                " 13812345678"}) {
            assertFalse(bad, PhoneFormatCheckUtils.isChinaPhoneLegal(bad));
        }
    }
}
