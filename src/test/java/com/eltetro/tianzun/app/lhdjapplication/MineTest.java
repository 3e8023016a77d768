/*
 * Runs the Mine tab and the screens behind it (certification, personal info, settings and account)
 * as Robolectric activities, then checks both what each screen shows and what the backend stored.
 * setUp starts the backend and signs a user in, and each test drives screens with small helpers.
 * follow turns the last started intent into a built activity, tap and type act on views by id,
 * waitToast polls the latest toast, and pick answers a photo-picker request.
 * MainActivity.MPartyApprovalState is static and shared across screens, so mineTab resets it
 * before each read. Tests that cut the network through TestBackend.reachable turn it back on
 * before going further.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.activities.*;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab: certification, personal info, settings and the account screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Seeds server-side state such as approval states, and reads back what the app stored: file
     * counts per user and kind, feedback rows and the last verification code sent to a phone.
     */
    private Backend backend;
    /**
     * The signed-in user. Its userID keys record(), the direct login checks and every backend
     * query.
     */
    private UserBean user;

    /**
     * The backend must be running before signIn, because signIn posts to it.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        user = TestBackend.signIn(TestBackend.USER_PHONE);
    }

    /**
     * Takes the shadow's next started intent, loads its class by name and builds it with setup()
     * and that same intent, so extras reach onCreate. getNextStartedActivity consumes the intent,
     * so each call follows the next start. If nothing was started the intent is null and
     * getComponent throws.
     */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /**
     * Delegates to TestBackend.tap, so a click goes through the same path as the other test
     * classes.
     */
    private static void tap(Activity a, int id) throws Exception {
        TestBackend.tap(a.findViewById(id));
    }

    /**
     * Sets the text directly without key events. The id must belong to an EditText or the cast
     * fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is compared. If it already matches from an earlier action, the wait
     * passes at once.
     */
    private static void waitToast(String text) throws Exception {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search for the first TextView, or subclass such as a Button or CheckBox, whose
     * whole text equals text exactly. The loop condition stops at leaves because only a ViewGroup
     * has children. Returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Puts a real image in Pictures, ticks it (unless the screen passed it ticked) in the picker the screen opened, and hands the result back. */
    private static void pick(Activity from, String name) throws Exception {
        // The picker lists images from public Pictures, so the file goes there. mkdirs covers a
        // directory that does not exist yet.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a test pick the same name twice without the copy failing.
        Files.copy(Backend.class.getResourceAsStream("/backend/Upload/head_1.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The screen started the picker for a result, so the request is read here and the picker
        // is built with that exact intent.
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(cc.dagger.photopicker.PhotoPickerActivity.class, req.intent).setup().get();
        View root = picker.getWindow().getDecorView();
        // A click toggles the check box, so the code clicks only when the box is unticked. A click
        // on a box the screen passed in already ticked would untick it.
        if (!((CompoundButton) find(root, name)).isChecked()) find(root, name).performClick();
        find(root, "完成").performClick();
        // Hands the picker's result code and intent to from, the way onActivityResult would
        // receive them after the picker closes.
        shadowOf(from).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Reads the user's certification record straight from the server. Tests check flags such as
     * basicInfo or partyCards reading "1" after a part is sent.
     */
    private JsonObject record() throws Exception {
        return TestBackend.post("api/Users/PostPartyInfo", "userID=" + user.getUserID()).getAsJsonObject("data");
    }

    /**
     * Returns the reply's code field. The tests treat 200 as a successful login and anything else
     * as refused.
     */
    private static int login(String phone, String pwd) throws Exception {
        return TestBackend.post("api/Users/Login", "userName=" + phone + "&userPwd=" + pwd).get("code").getAsInt();
    }

    /** Opens the 我的 tab, waits for the certification row's label (null: none, once the state is read), taps a row. */
    private static Activity mineTab(String label, int row) throws Exception {
        // Resets the static to "?" so the wait below cannot pass on a value left by an earlier
        // screen. For a null label it waits until the state has been read as "".
        MainActivity.MPartyApprovalState = "?";
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tv_tab_my);
        // Idling runs the pending fragment transaction so that findFragmentByTag can return tab4
        // with its view.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.lv_listview);
        TestBackend.waitFor(() -> {
            // Row 2 is rebuilt from the adapter on every poll, so the label shows the current data
            // rather than a cached view.
            TextView state = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_state);
            return label == null ? "".equals(MainActivity.MPartyApprovalState) && state.getVisibility() == View.GONE
                    : state.getVisibility() == View.VISIBLE && label.equals(state.getText().toString());
        });
        // Row 0 opens personal info and row 2 the certification screen, as the tests below use
        // them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return main;
    }

    @Test
    public void certificationRowShowsStateAndOpensMatchingScreen() throws Exception {
        // Pairs by index. "" is the user's starting state and shows no label, "0" shows the
        // pending label and "1" the verified label. In all three cases the row opens RZActivity.
        String[] states = {"", "0", "1"}, labels = {null, "待审批", "已验证"};
        for (int i = 0; i < states.length; i++) {
            // "" is never written; the first round runs on the state setUp left.
            if (!states[i].isEmpty()) backend.setPartyApprovalState(user.getUserID(), states[i]);
            Activity main = mineTab(labels[i], 2);
            assertEquals(states[i], MainActivity.MPartyApprovalState);
            assertEquals(RZActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rejectedCertificationIsDeletedAndStartedAgain() throws Exception {
        // State "2" (rejected) sends the same row to NoRZActivity instead of RZActivity.
        backend.setPartyApprovalState(user.getUserID(), "2");
        Activity noRz = follow(mineTab("未通过", 2));
        assertEquals("2", MainActivity.MPartyApprovalState);
        assertTrue(noRz instanceof NoRZActivity);
        tap(noRz, R.id.btn_resubmit);
        // Resubmitting finishes NoRZActivity and starts RZActivity, and the server record's
        // partyInfoID is then empty.
        TestBackend.waitFor(noRz::isFinishing);
        assertTrue(follow(noRz) instanceof RZActivity);
        assertEquals("", record().get("partyInfoID").getAsString());
    }

    /** Opens a certification part from RZActivity once its rows are enabled. */
    private static Activity part(ActivityController<RZActivity> rz, int row) throws Exception {
        // rl_zjzp being enabled is the sign that RZActivity has loaded its state, whichever row is
        // tapped next.
        View zjzp = rz.get().findViewById(R.id.rl_zjzp);
        TestBackend.waitFor(zjzp::isEnabled);
        rz.get().findViewById(row).performClick();
        return follow(rz.get());
    }

    private static void assertSubmitted(ActivityController<RZActivity> rz, int row, int label) throws Exception {
        // Pausing and resuming makes RZActivity reload, so the label for the sent part appears and
        // its row becomes disabled.
        rz.pause().resume();
        TestBackend.waitFor(() -> rz.get().findViewById(label).getVisibility() == View.VISIBLE);
        assertFalse(rz.get().findViewById(row).isEnabled());
    }

    @Test
    public void basicInfoIsSentOnceThenReadOnly() throws Exception {
        // The controller is kept so the test can pause and resume RZActivity after the part screen
        // finishes.
        ActivityController<RZActivity> rz = Robolectric.buildActivity(RZActivity.class).setup();
        Activity info = part(rz, R.id.rl_rzinfo);
        assertTrue(info.findViewById(R.id.et_party_name).isEnabled());
        type(info, R.id.et_party_name, "李晓红");
        type(info, R.id.et_party_number, "610104199203150022");
        tap(info, R.id.btn_submit);
        TestBackend.waitFor(info::isFinishing);
        // The server's basicInfo flag reads "1" once the form is sent.
        assertEquals("1", record().get("basicInfo").getAsString());
        rz.pause().resume();
        TestBackend.waitFor(() -> rz.get().findViewById(R.id.tv_jbxx).getVisibility() == View.VISIBLE);
        // Tapping the row again after it was sent opens the form read-only, filled from the
        // server, with no submit button.
        rz.get().findViewById(R.id.rl_rzinfo).performClick();
        Activity shown = follow(rz.get());
        TestBackend.waitFor(() -> "610104199203150022".equals(text(shown, R.id.et_party_number)));
        assertFalse(shown.findViewById(R.id.et_party_name).isEnabled());
        assertEquals(View.GONE, shown.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void identityCardNeedsBothSides() throws Exception {
        ActivityController<RZActivity> rz = Robolectric.buildActivity(RZActivity.class).setup();
        Activity sfyz = part(rz, R.id.rl_zjzp);
        // Only the front is picked, so submitting shows the both-sides toast and the screen stays
        // open.
        tap(sfyz, R.id.ll_zheng);
        pick(sfyz, "front.png");
        tap(sfyz, R.id.tv_gotophone);
        assertEquals("身份证正反面都要上传哦", ShadowToast.getTextOfLatestToast());
        tap(sfyz, R.id.ll_fan);
        pick(sfyz, "back.png");
        tap(sfyz, R.id.tv_gotophone);
        TestBackend.waitFor(sfyz::isFinishing);
        assertEquals("1", record().get("identityCards").getAsString());
        assertSubmitted(rz, R.id.rl_zjzp, R.id.tv_zjzp);
    }

    @Test
    public void identityCardRepickSendsOnePhotoAndAFailedBackAsksForBothAgain() throws Exception {
        Activity sfyz = part(Robolectric.buildActivity(RZActivity.class).setup(), R.id.rl_zjzp);
        // The front is picked twice. The single front file counted below shows that the second
        // pick replaced the first rather than adding another.
        for (int i = 0; i < 2; i++) { // picked, then picked again
            tap(sfyz, R.id.ll_zheng);
            pick(sfyz, "front.png");
        }
        tap(sfyz, R.id.ll_fan);
        pick(sfyz, "back.png");
        tap(sfyz, R.id.tv_gotophone);
        // The front is stored; its reply waits on the main looper while the server goes away.
        for (long end = System.currentTimeMillis() + 10000; backend.fileCount(user.getUserID(), "IdentityCardsZ") == 0; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // With the server cut off, the back upload fails. The next submit then asks for both sides
        // again, which shows the earlier picks were dropped.
        TestBackend.reachable(false);
        waitToast("提交失败");
        assertEquals(1, backend.fileCount(user.getUserID(), "IdentityCardsZ"));
        TestBackend.reachable(true);
        tap(sfyz, R.id.tv_gotophone);
        assertEquals("身份证正反面都要上传哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partyCardIsSentOnce() throws Exception {
        ActivityController<RZActivity> rz = Robolectric.buildActivity(RZActivity.class).setup();
        Activity dzyz = part(rz, R.id.rl_dyzj);
        // Submitting before any photo is picked gives the "upload documents first" toast.
        tap(dzyz, R.id.toPhoto);
        assertEquals("请先上传相关证件", ShadowToast.getTextOfLatestToast());
        tap(dzyz, R.id.iv_zheng);
        pick(dzyz, "card.png");
        tap(dzyz, R.id.iv_zheng);
        pick(dzyz, "card.png"); // picked again: still one photo
        tap(dzyz, R.id.toPhoto);
        TestBackend.waitFor(dzyz::isFinishing);
        assertEquals("1", record().get("partyCards").getAsString());
        // One stored file after two picks of the same card.
        assertEquals(1, backend.fileCount(user.getUserID(), "partyCards"));
        assertSubmitted(rz, R.id.rl_dyzj, R.id.tv_dyzj);
    }

    private static JsonObject serverUser() throws Exception {
        return TestBackend.post("api/Users/Login", "userName=" + TestBackend.USER_PHONE + "&userPwd=123456").getAsJsonObject("data");
    }

    @Test
    public void personalInfoIsSavedAndAvatarUploaded() throws Exception {
        // A null label waits until the state has been read and is empty, then row 0 opens personal
        // info.
        Activity info = follow(mineTab(null, 0));
        assertEquals("李晓红", text(info, R.id.et_info_name));
        type(info, R.id.et_info_post, "主任");
        tap(info, R.id.btn_save);
        waitToast("保存成功");
        // The new post is checked both in the app's local UserBean record and in the user the
        // server returns at login.
        assertEquals("主任", MyApplication.getInstance().db.findFirst(UserBean.class).getUserInfoPost());
        assertEquals("主任", serverUser().get("userInfoPost").getAsString());
        ImageView head = info.findViewById(R.id.iv_head);
        // The head image becomes a TransitionDrawable once the avatar has loaded. The old one is
        // kept so the test can see it being replaced.
        TestBackend.waitFor(() -> head.getDrawable() instanceof TransitionDrawable);
        Drawable old = head.getDrawable();
        tap(info, R.id.iv_head);
        pick(info, "me.png");
        waitToast("头像上传成功");
        String icon = MyApplication.getInstance().db.findFirst(UserBean.class).getUserInfoIcon();
        // The stored icon path must differ from the one the user started with, and the server must
        // hold the same path.
        assertNotEquals("Upload/head_2.png", icon);
        assertEquals(icon, serverUser().get("userInfoIcon").getAsString());
        TestBackend.waitFor(() -> head.getDrawable() != old && head.getDrawable() instanceof TransitionDrawable);
        // Uploading does not remove the picked file from Pictures.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png").exists());
    }

    @Test
    public void settingsClearCacheAndOpenFeedbackAndAbout() throws Exception {
        // Writes 2048 bytes into the cache dir, which the settings screen shows as "2.0KB". After
        // clearing it shows "0B".
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.bin").toPath(), new byte[2048]);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.0KB", text(setting, R.id.tv_cache));
        tap(setting, R.id.ll_clear);
        // Clearing asks for confirmation first; the test clicks the dialog's confirm button found
        // by its text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("0B", text(setting, R.id.tv_cache));

        tap(setting, R.id.ll_feedback);
        Activity feedback = follow(setting);
        type(feedback, R.id.et_details, "希望增加夜间模式");
        tap(feedback, R.id.btn_fankui);
        TestBackend.waitFor(feedback::isFinishing);
        JsonObject row = backend.feedback().get(0);
        assertEquals("希望增加夜间模式", row.get("feedbackDetails").getAsString());
        // The feedback row also carries the app edition, "1.0" here.
        assertEquals("1.0", row.get("feedbackEdition").getAsString());

        tap(setting, R.id.ll_about);
        Activity about = follow(setting);
        String url = shadowOf((android.webkit.WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
        // The about screen loads a document from the server root, and a real HTTP request to that
        // URL must return 200.
        assertEquals(MConstants.SERVER_IP + "Upload/111.docx", url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /**
     * Opens account management through the settings screen, the route used by both account tests.
     */
    private static Activity account() throws Exception {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, R.id.ll_accountmanager);
        return follow(setting);
    }

    @Test
    public void passwordChangeFollowsRules() throws Exception {
        Activity account = account();
        tap(account, R.id.rl_update_pwd);
        Activity pwd = follow(account);
        // Each row is old password, new password and expected toast: a wrong current password, a
        // 5-character new one, and a new one equal to the old.
        String[][] refused = {{"000000", "654321", "当前密码错误"}, {"123456", "12345", "新密码必须大于6位"},
                {"123456", "123456", "新密码不能和原始密码一致"}};
        for (String[] r : refused) {
            type(pwd, R.id.et_o_pwd, r[0]);
            type(pwd, R.id.et_n_pwd, r[1]);
            tap(pwd, R.id.text_save);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // The old field still holds "123456" from the last refused row, so only the new password
        // changes here.
        type(pwd, R.id.et_n_pwd, "654321");
        tap(pwd, R.id.text_save);
        TestBackend.waitFor(pwd::isFinishing);
        // The new password logs in and the old one is refused.
        assertEquals(200, login(TestBackend.USER_PHONE, "654321"));
        assertNotEquals(200, login(TestBackend.USER_PHONE, "123456"));
    }

    @Test
    public void phoneChangeNeedsFreeNumberAndItsCode() throws Exception {
        Activity account = account();
        assertEquals(TestBackend.USER_PHONE, text(account, R.id.tv_phone));
        // A 7-digit number fails the local format check. The member's number is refused by the
        // server as already registered. Only an unused number moves on.
        type(account, R.id.et_phone, "1380000");
        tap(account, R.id.btn_next);
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        type(account, R.id.et_phone, TestBackend.MEMBER_PHONE);
        tap(account, R.id.btn_next);
        waitToast("该手机号已注册");
        String phone = "13900000009";
        type(account, R.id.et_phone, phone);
        tap(account, R.id.btn_next);
        // peek waits without consuming the intent, so follow can still take it.
        TestBackend.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        Activity next = follow(account);
        assertEquals(phone, text(next, R.id.et_phone));
        // Appending "1" makes the code wrong on purpose before the real code is entered.
        type(next, R.id.et_vcode, backend.lastCode(phone) + "1");
        tap(next, R.id.tv_confirm);
        waitToast("验证码错误");
        type(next, R.id.et_vcode, backend.lastCode(phone));
        tap(next, R.id.tv_confirm);
        TestBackend.waitFor(next::isFinishing);
        assertEquals(phone, MyApplication.getInstance().db.findFirst(UserBean.class).getUserPhone());
        // After the change the user logs in with the new phone and TestBackend.PASSWORD.
        assertEquals(200, login(phone, TestBackend.PASSWORD));
    }
}
