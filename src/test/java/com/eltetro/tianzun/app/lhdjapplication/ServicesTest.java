/*
 * These Robolectric tests sign a user in against the local backend from TestBackend, open
 * MainActivity and switch to a tab, then check its carousel, its menu grids and the screens their
 * entries start. setUp gives each test a freshly seeded backend and clears the static approval
 * state. Every activity opened through open is torn down in tearDown, which also puts back the
 * PAGE_SIZE that paging tests shrink. Helpers drive the UI: click and tapItem run the main looper
 * after a tap, follow checks the next started intent and launches it, and pull fakes a swipe.
 * Server replies arrive asynchronously, so assertions on them wait through TestBackend.waitFor.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.activities.*;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 党员服务 and 便民服务 tabs, the screens their entries open, and 个人账户 on the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Holds the controller of every activity opened via open, so tearDown can destroy them;
     * otherwise screens would outlive their test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Read when JUnit builds the instance, which it does once per test, so tearDown can restore
     * the value a test overwrote.
     */
    private final String pageSize = MConstants.PAGE_SIZE;
    /**
     * Set by home. follow reads the next started activity from it, so follow only works after
     * home.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Starting the backend also resets the proxy properties to it, which undoes a closed port
        // left by reachable(false) or by a test that set http.proxyPort itself.
        TestBackend.start();
        // The field is static and outlives a test, so an approval fetched in one test would
        // otherwise carry over to the next.
        MainActivity.MPartyApprovalState = "";
    }

    @After
    public void tearDown() {
        MConstants.PAGE_SIZE = pageSize;
        // Reverses setup(), so the screens leave their resumed state before the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives create, start, resume and visibility, so the returned activity has
        // laid-out, clickable views.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The home screen of the signed-in user switched to tab index (label is its id): the tab's view. */
    private View home(int index, int label) throws Exception {
        main = open(MainActivity.class, null);
        click(main.findViewById(label));
        // Fragments are tagged "tab" plus index, so index 2 looks up "tab2". A label and index
        // that don't match give a null fragment or view, and the call fails.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    private static void click(View view) throws Exception {
        // tap clears xUtils' last click time so quick successive taps aren't dropped; idle then
        // runs what the click posted.
        TestBackend.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(View screen, int grid, int position) {
        AdapterView<?> view = screen.findViewById(grid);
        // The position is also passed as the row id, so a listener that reads either one sees the
        // same value.
        view.performItemClick(view.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T follow(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call sees only newer starts; with
        // none started it is null and the next line fails.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The captured intent is reused so its extras, such as title and id, reach the new screen.
        return open(type, next);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Carousel pages once the reply is in. */
    private static int slides(View screen) throws Exception {
        // Assumes the ViewPager is the first child of rollViewpager.
        ViewPager pager = (ViewPager) ((ViewGroup) screen.findViewById(R.id.rollViewpager)).getChildAt(0);
        // The adapter is only set once the slide reply is in, so its absence means the request
        // hasn't finished.
        TestBackend.waitFor(() -> pager.getAdapter() != null);
        return pager.getAdapter().getCount();
    }

    private static void menu(View tab, int grid, String[] texts, int[] icons) {
        ViewGroup cells = tab.findViewById(grid);
        // The texts and icons arrays must hold at least eight entries, one per cell.
        assertEquals(8, cells.getChildCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(texts[i], text(cells.getChildAt(i), R.id.tv_menu_text));
            ImageView icon = cells.getChildAt(i).findViewById(R.id.iv_menu_icon);
            // Checks the icon by the resource id its drawable was made from, not by its pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** A pull (down: refresh, up: load more), the screen's 1000 ms delay, the reply: then the list has count rows. */
    private static void pull(Activity screen, ListView list, boolean down, int count) throws Exception {
        View layout = screen.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        // Every gesture starts at y=250. Down ends at 400 through 325, and up ends at 100 through
        // 175. All three events share one timestamp.
        float to = down ? 400 : 100;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, (250 + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
        // Advances the looper clock past the screen's delay so its request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestBackend.waitFor(() -> list.getAdapter().getCount() == count);
    }

    @Test
    public void partyServiceTabShowsCarouselAndBothGrids() throws Exception {
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        View tab = home(2, R.id.tv_tab_dyfw);
        assertEquals("党员服务", text(tab, R.id.tv_text_title));
        // The seeded backend serves two carousel slides.
        assertEquals(2, slides(tab));
        menu(tab, R.id.gv_djxx, MConstants.DYFW_TEXT, MConstants.DYFW_IMG);
        menu(tab, R.id.gv_djzs, MConstants.ZS_TEXT, MConstants.ZS_IMG);
    }

    @Test
    public void memberEntriesOpenWhatTheSwitchNames() throws Exception {
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        View tab = home(2, R.id.tv_tab_dyfw);
        for (int i = 0; i < 8; i++) {
            tapItem(tab, R.id.gv_djxx, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            // Entry 7 opens the regulations list; the other seven open a news list.
            assertEquals((i == 7 ? DWGZActivity.class : NewsListActivity.class).getName(), next.getComponent().getClassName());
            assertEquals(MConstants.DYFW_TEXT[i], next.getStringExtra("title"));
            // The id extra is posted straight to the article endpoint. Its rows must carry the
            // entry's text followed by a full-width colon, which shows that the id names that
            // category.
            String rows = TestBackend.post("api/Article/PostAllArticle", "navbarID=" + next.getStringExtra("id")).toString();
            assertTrue(rows.contains(MConstants.DYFW_TEXT[i] + "："));
        }
        // A null marks an entry that starts no activity, so the check below expects no intent for
        // it.
        Class<?>[] opened = {DFPayActivity.class, null, null, NewsListActivity.class, NewsListActivity.class, null,
                NewsListActivity.class, TougaoActivity.class};
        for (int i = 0; i < 8; i++) {
            tapItem(tab, R.id.gv_djzs, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i] == null ? null : opened[i].getName(), next == null ? null : next.getComponent().getClassName());
            // Only the news-list entries are checked for a title extra.
            if (opened[i] == NewsListActivity.class) assertEquals(MConstants.ZS_TEXT[i], next.getStringExtra("title"));
        }
    }

    @Test
    public void approvedUserPassesTheGate() throws Exception {
        UserBean user = TestBackend.signIn(TestBackend.MEMBER_PHONE);
        // The row is saved with UserStand "0", so the tap below relies on the approval state that
        // MainActivity fetches; the test waits for "1" first.
        user.setUserStand("0");
        MyApplication.getInstance().db.saveOrUpdate(user);
        View tab = home(2, R.id.tv_tab_dyfw);
        TestBackend.waitFor(() -> "1".equals(MainActivity.MPartyApprovalState));
        tapItem(tab, R.id.gv_djzs, 7);
        follow(TougaoActivity.class);
    }

    @Test
    public void neitherMemberNorApprovedOpensNothing() throws Exception {
        TestBackend.signIn(TestBackend.USER_PHONE);
        // Seeding "?" makes the wait below end only once MainActivity has written the state
        // itself. The empty value from setUp would pass at once.
        MainActivity.MPartyApprovalState = "?";
        View tab = home(2, R.id.tv_tab_dyfw);
        TestBackend.waitFor(() -> MainActivity.MPartyApprovalState.isEmpty());
        for (int grid : new int[]{R.id.gv_djxx, R.id.gv_djzs}) {
            // Cleared per grid so the toast read belongs to this tap.
            ShadowToast.reset();
            tapItem(tab, grid, 0);
            assertEquals("您还没通过党员认证", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void categoryListPagesAndOpensDetails() throws Exception {
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        // With one row per page, the list holds 1 after the first load, 2 after a load-more, and 1
        // again after a refresh replaces the rows.
        MConstants.PAGE_SIZE = "1";
        tapItem(home(2, R.id.tv_tab_dyfw), R.id.gv_djxx, 1);
        NewsListActivity list = follow(NewsListActivity.class);
        assertEquals("先进事迹", text(list.getWindow().getDecorView(), R.id.tv_text_title));
        ListView rows = list.findViewById(R.id.can_content_view);
        // The first load follows the same 1000 ms delay as a pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestBackend.waitFor(() -> rows.getAdapter().getCount() == 1);
        pull(list, rows, false, 2);
        pull(list, rows, true, 1);

        // A null view is enough here; the listener uses the position.
        rows.performItemClick(null, 0, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("f11edc7d4cdc14ec024f48457e7ceb47", details.getStringExtra("articleID"));
        assertEquals("先进事迹：专题报道", details.getStringExtra("title"));
        // With the server down the refresh empties this list, so 0 rows stay.
        failedRefresh(list, rows, 0);
    }

    /** A refresh with the server down: the list is told its rows are gone (count: what stays). */
    private static void failedRefresh(Activity screen, ListView rows, int count) throws Exception {
        // The port change persists until the next setUp restarts the backend.
        TestBackend.reachable(false);
        ShadowToast.reset();
        pull(screen, rows, true, count);
        TestBackend.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the ListView's own count as well as the adapter count that pull waited on.
        assertEquals(count, rows.getCount());
    }

    @Test
    public void regulationsListPagesFaqFiles() throws Exception {
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        // With three files per page, the first load gives 3 file rows plus one other row at
        // position 0. Load-more reaches 1 + 4, so the second page adds one file, and a failed
        // refresh keeps only that extra row.
        MConstants.PAGE_SIZE = "3";
        tapItem(home(2, R.id.tv_tab_dyfw), R.id.gv_djxx, 7);
        DWGZActivity files = follow(DWGZActivity.class);
        assertEquals("党委规章", text(files.getWindow().getDecorView(), R.id.tv_text_title));
        ListView rows = files.findViewById(R.id.lv_listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestBackend.waitFor(() -> rows.getAdapter().getCount() == 1 + 3);
        // Builds row 1's view directly from the adapter, without waiting for the list to lay it
        // out.
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("党委工作规则.docx", text(first, R.id.tv_file_name));
        assertEquals("0.9KB", text(first, R.id.tv_file_size));
        // Only the year and the leading digit of the month are fixed, so the rest of the date may
        // vary.
        assertTrue(text(first, R.id.tv_file_date).startsWith("2024-0"));
        pull(files, rows, false, 1 + 4);
        failedRefresh(files, rows, 1);
    }

    @Test
    public void duesPaymentShowsOnlyTheChosenTick() throws Exception {
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        tapItem(home(2, R.id.tv_tab_dyfw), R.id.gv_djzs, 0);
        DFPayActivity pay = follow(DFPayActivity.class);
        assertEquals("党费缴纳", text(pay.getWindow().getDecorView(), R.id.tv_text_title));
        // Tapping the WeChat row shows its tick and hides Alipay's; tapping the Alipay icon below
        // reverses both.
        click(pay.findViewById(R.id.wxpay));
        assertEquals(View.GONE, pay.findViewById(R.id.iv_zfb).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_wx).getVisibility());
        click(pay.findViewById(R.id.iv_alipay));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_zfb).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.iv_wx).getVisibility());
    }

    @Test
    public void submissionIsSentAndEmptyContentRefused() throws Exception {
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        tapItem(home(2, R.id.tv_tab_dyfw), R.id.gv_djzs, 7);
        TougaoActivity tougao = follow(TougaoActivity.class);
        ((EditText) tougao.findViewById(R.id.et_title)).setText("社区党建心得");
        ((EditText) tougao.findViewById(R.id.et_content)).setText("   ");
        // Content of spaces alone is refused like empty content: a toast, and the screen stays
        // open.
        click(tougao.findViewById(R.id.btn_submit));
        assertEquals("投稿内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(tougao.isFinishing());

        ((EditText) tougao.findViewById(R.id.et_content)).setText("每月一次主题党日。");
        click(tougao.findViewById(R.id.btn_submit));
        // The screen only finishes once the submit reply is in.
        TestBackend.waitFor(tougao::isFinishing);
        assertEquals("投稿成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submissionWithServerDownStaysOpen() throws Exception {
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
        TougaoActivity tougao = open(TougaoActivity.class, null);
        ((EditText) tougao.findViewById(R.id.et_content)).setText("每月一次主题党日。");
        // Binding port 0 picks a free port that closes on leaving the try block, so the proxy
        // points where nothing listens, as reachable(false) does.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        click(tougao.findViewById(R.id.btn_submit));
        TestBackend.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tougao.isFinishing());
    }

    @Test
    public void convenienceTabShowsCarouselGridAndLinksToNews() throws Exception {
        TestBackend.signIn(TestBackend.USER_PHONE);
        View tab = home(1, R.id.tv_tab_bmfw);
        assertEquals(2, slides(tab));
        android.support.v4.app.Fragment two = main.getSupportFragmentManager().findFragmentByTag("tab1");
        // Detaching and reattaching destroys and rebuilds the fragment's view, and commitNow
        // applies each step at once.
        main.getSupportFragmentManager().beginTransaction().detach(two).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(two).commitNow();
        assertEquals(2, slides(two.getView())); // a new view fetches the slides again, not twice over
        tab = two.getView();
        menu(tab, R.id.gv_bmzs, MConstants.BMFW_TEXT, MConstants.BMFW_IMG);
        // The link switches to the tv_tab_djzx tab and hides tab1.
        click(tab.findViewById(R.id.ll_rd));
        assertTrue(main.findViewById(R.id.tv_tab_djzx).isSelected());
        assertFalse(main.findViewById(R.id.tv_tab_bmfw).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isHidden());
    }

    @Test
    public void accountRowOpensPayDetailsFilter() throws Exception {
        TestBackend.signIn(TestBackend.USER_PHONE);
        // Tab index 4 is the 我的 tab; row 1 of its list is the account row.
        tapItem(home(4, R.id.tv_tab_my), R.id.lv_listview, 1);
        PayDetailsActivity pay = follow(PayDetailsActivity.class);
        assertEquals("收支明细", text(pay.getWindow().getDecorView(), R.id.tv_text_title));
        View panel = pay.findViewById(R.id.ll_xqlist);
        int[] rows = {R.id.rl_all, R.id.rl_out, R.id.rl_in};
        int[] ticks = {R.id.iv_all, R.id.iv_out, R.id.iv_in};
        // Picking 1, 2 then 0 moves the tick to a different row each time and ends on 全部.
        for (int r : new int[]{1, 2, 0}) {
            // Each tap on ll_xq opens the panel, and choosing a row closes it again.
            click(pay.findViewById(R.id.ll_xq));
            assertEquals(View.VISIBLE, panel.getVisibility());
            click(pay.findViewById(rows[r]));
            assertEquals(View.GONE, panel.getVisibility());
            for (int t = 0; t < 3; t++) {
                assertEquals(t == r ? View.VISIBLE : View.GONE, pay.findViewById(ticks[t]).getVisibility());
            }
        }
        // Two taps open and then close the panel, so ll_xq toggles it.
        click(pay.findViewById(R.id.ll_xq));
        click(pay.findViewById(R.id.ll_xq));
        assertEquals(View.GONE, panel.getVisibility());
    }
}
