/*
 * Robolectric tests that resolve the app's launcher intent, check that it targets MainActivity and
 * build that activity to see where it leads with and without a signed-in user. A separate test
 * builds EditCommentActivity on its own and reads its title. TestBackend.start runs before every
 * test, and TestBackend.signIn has to come before launch for MainActivity to find the stored user.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.activities.EditCommentActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.LoginActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from the manifest's launcher: the login screen without a stored user, the five tabs with one. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before each test so the backend is up before any screen is built.
        TestBackend.start();
    }

    private Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the launcher points anywhere other than MainActivity, so the later checks
        // are about the real entry screen.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives create, start and resume, so any redirect MainActivity makes while
        // starting has already happened when get() returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void withoutStoredUserOpensLogin() throws Exception {
        Activity main = launch();
        // Without a stored user, MainActivity finishes itself and the next intent it started goes
        // to LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withStoredUserShowsFiveTabs() throws Exception {
        // Must run before launch, because MainActivity chooses between the login screen and the
        // tabs during setup.
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        Activity main = launch();
        // Labels and ids are matched by index, so both arrays must keep the same order and length.
        String[] labels = {"党建资讯", "便民服务", "党员服务", "党员活动", "我的"};
        int[] ids = {R.id.tv_tab_djzx, R.id.tv_tab_bmfw, R.id.tv_tab_dyfw, R.id.tv_tab_dyhd, R.id.tv_tab_my};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((TextView) main.findViewById(ids[i])).getText().toString());
        }
        // The approval state is a static field on MainActivity that is filled in after setup
        // returns, so it is polled rather than asserted at once.
        TestBackend.waitFor(() -> "1".equals(MainActivity.MPartyApprovalState));
    }

    @Test
    public void editCommentIsTitledReply() {
        Activity screen = Robolectric.buildActivity(EditCommentActivity.class).setup().get();
        assertEquals("回复", ((TextView) screen.findViewById(R.id.tv_text_title)).getText().toString());
    }
}
