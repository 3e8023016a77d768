/*
 * Covers the news jobs as a user reaches them from the app's start: the news tab with its carousel
 * and paging, the article details screen with comments, likes, collect and share, and the collect
 * list online and offline. Its static helpers drive the UI through the main looper and are shared
 * with NewsRulesTest. until polls a condition while moving the looper clock forward, and drag, row
 * and loadMore fake scrolling and pull gestures. follow and newsList open screens, and articles
 * reads the server directly for expected values.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.app.Activity;
import android.content.Intent;
import android.net.*;
import android.os.*;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import com.eltetro.tianzun.app.lhdjapplication.activities.*;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.google.gson.JsonArray;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The news jobs from the app's start: the 党建资讯 tab, article details, 我的收藏. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The article list endpoint, also used directly to read expected titles, ids and view counts.
     */
    static final String NEWS = "api/Article/PostAllArticle";
    String userID;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        userID = TestBackend.signIn(TestBackend.MEMBER_PHONE).getUserID();
    }

    /** Runs the main looper, moving its clock on (lists wait 1 s), until cond holds. */
    static void until(Callable<Boolean> cond) throws Exception {
        // The limit is 10 s of real time. Each round advances the looper clock by 100 ms, so a 1 s
        // delayed post fires after about 10 rounds, and the 10 ms sleep gives background replies
        // time to arrive.
        for (long end = System.currentTimeMillis() + 10000; !cond.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void tap(View v) throws Exception {
        TestBackend.tap(v);
    }

    /** Pulls up at the list's end (load more); waits for count rows. */
    static void loadMore(ListView list, int count) throws Exception {
        // Scrolls to the last row before dragging, because a pull up only loads more at the list's
        // end.
        row(list, list.getCount() - 1);
        drag((View) list.getParent(), 400, 100);
        until(() -> list.getCount() == count);
    }

    /**
     * Sends four events at x 50 with action codes 0 (down), 2, 2 (move) and 1 (up). Only the first
     * is at y0, so y0 above y1, such as 400 to 100, pulls up, and the reverse pulls down.
     */
    static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? 0 : i == 3 ? 1 : 2, 50, i == 0 ? y0 : y1, 0));
        }
    }

    static ListView newsList(FragmentActivity main, int i, int rows) throws Exception {
        ViewPager pager = main.findViewById(R.id.vp_news);
        // The pager shows no tabs until the 3 news categories have loaded.
        until(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem returns the fragment the pager already holds for tab i, whose view
        // contains the list.
        ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.can_content_view);
        // rows includes the carousel row.
        until(() -> list.getCount() == rows);
        return list;
    }

    /** Carousel page i (0 and 1 exist until it moves on, 3 s after loading). */
    static View carouselPage(ListView list, int i) throws Exception {
        // The carousel's first child is the inner pager. It needs more than one page before page i
        // can be returned.
        ViewGroup pager = (ViewGroup) ((ViewGroup) list.findViewById(R.id.rollViewpager)).getChildAt(0);
        until(() -> pager.getChildCount() > 1);
        return pager.getChildAt(i);
    }

    static FragmentActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails if the next started activity is not of type, then builds it with the intent so its
     * extras arrive.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the newest article from the first news tab. */
    static NewsDetailsActivity openNewest() throws Exception {
        FragmentActivity main = main();
        // Position 1 is the newest article because position 0 is the carousel.
        newsList(main, 0, 11).performItemClick(null, 1, 1);
        return follow(main, NewsDetailsActivity.class);
    }

    static View row(ListView list, int i) {
        // Selecting and idling lays row i out. The child index is then offset by the first visible
        // position.
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void send(Activity a, String t) throws Exception {
        ((EditText) a.findViewById(R.id.et_comment)).setText(t);
        tap(a.findViewById(R.id.btn_send));
    }

    static int icon(Activity a) {
        // Reads which mipmap the collect icon was created from, such as collect_list_check or
        // collect_list_normal.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
    }

    static void untilToast(String t) throws Exception {
        until(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the ArticleList array from the reply's data object.
     */
    static JsonArray articles(String path, String form) throws Exception {
        return TestBackend.post(path, form).getAsJsonObject("data").getAsJsonArray("ArticleList");
    }

    @Test
    public void newsTabPagesAndOpensRowsAndCarousel() throws Exception {
        FragmentActivity main = main();
        ListView list = newsList(main, 0, 11);
        // Carousel page 1 opens a different article than the first list row.
        carouselPage(list, 1).performClick();
        assertEquals("街道党工委举办党务知识培训", follow(main, NewsDetailsActivity.class).getIntent().getStringExtra("title"));
        loadMore(list, 21);
        loadMore(list, 26);
        // Position 21 is the first row of the third page.
        list.performItemClick(null, 21, 21);
        assertEquals("1715472000", follow(main, NewsDetailsActivity.class).getIntent().getStringExtra("time"));
    }

    @Test
    public void articleShowsTextCountsOneViewAndTakesCommentAndReply() throws Exception {
        NewsDetailsActivity d = openNewest();
        assertEquals("区委召开党建工作推进会", text(d.getWindow().getDecorView(), R.id.tv_title));
        TextView rich = d.findViewById(R.id.richtext);
        assertTrue(rich.getText().toString().contains("要把学习成果转化为推动工作的实际行动。"));
        // The article body keeps its text and renders exactly one inline image.
        assertEquals(1, ((Spanned) rich.getText()).getSpans(0, rich.length(), ImageSpan.class).length);
        ListView comments = d.findViewById(R.id.can_content_view);
        send(d, "很好");
        until(() -> comments.getCount() == 1);
        row(comments, 0).findViewById(R.id.tv_time).performClick();
        send(d, "同意");
        until(() -> comments.getCount() == 2);
        assertEquals("同意 //@张建国:很好", text(row(comments, 0), R.id.tv_content));
        // The newest article's view count reads 11 after the single open in this test.
        assertEquals("11", articles(NEWS, "size=1").get(0).getAsJsonObject().get("articlePageViews").getAsString());
    }

    @Test
    public void articleLikesCollectsRefusesEmptyAndShares() throws Exception {
        NewsDetailsActivity d = openNewest();
        ListView comments = d.findViewById(R.id.can_content_view);
        send(d, "赞");
        until(() -> comments.getCount() == 1);
        // Liking toggles: the count goes to 1, then back to 0 on a second click.
        TextView like = row(comments, 0).findViewById(R.id.btn_like);
        like.performClick();
        until(() -> like.getText().toString().equals("1"));
        like.performClick();
        until(() -> like.getText().toString().equals("0"));
        tap(d.findViewById(R.id.iv_collect));
        untilToast("收藏成功");
        assertEquals(R.mipmap.collect_list_check, icon(d));
        tap(d.findViewById(R.id.iv_collect));
        untilToast("取消收藏成功");
        assertEquals(R.mipmap.collect_list_normal, icon(d));
        // Whitespace-only text is refused on the spot with a toast.
        send(d, "  ");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        tap(d.findViewById(R.id.iv_right_buttonImg));
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0).performClick();
        untilToast("分享失败未安装该应用");
    }

    @Test
    public void collectListPagesTogglesOpensAndShowsCacheOffline() throws Exception {
        JsonArray all = articles(NEWS, "size=12");
        // Inserted from index 11 down to 0; the check on row 11 then expects the list in the
        // articles' own order.
        for (int i = 11; i >= 0; i--) TestBackend.post("api/Collecting/InsertCollecting", "userID=" + userID
                + "&collectingBizID=" + all.get(i).getAsJsonObject().get("articleID").getAsString());
        FragmentActivity main = main();
        tap(main.findViewById(R.id.tv_tab_my));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.lv_listview)).performItemClick(null, 3, 3);
        CollectActivity c = follow(main, CollectActivity.class);
        ListView list = c.findViewById(R.id.can_content_view);
        until(() -> list.getCount() == 10);
        loadMore(list, 12);
        assertEquals(all.get(11).getAsJsonObject().get("articleTitle").getAsString(), text(row(list, 11), R.id.tv_title));
        row(list, 0).findViewById(R.id.iv_collect).performClick();
        untilToast("取消收藏成功");
        // Re-laying out row 0 refreshes the icon read below.
        row(list, 0);
        assertEquals(R.mipmap.collect_list_normal, icon(c));
        c.findViewById(R.id.iv_collect).performClick();
        untilToast("收藏成功");
        list.performItemClick(null, 0, 0);
        Intent open = follow(c, NewsDetailsActivity.class).getIntent();
        assertEquals("区委召开党建工作推进会", open.getStringExtra("title"));
        assertEquals(1, open.getIntExtra("isCollect", 0));

        // NetUtil keeps a static ConnectivityManager. Setting its active network to null makes the
        // app treat the device as offline.
        ConnectivityManager cm = ReflectionHelpers.getStaticField(NetUtil.class, "CONNECTIVITY_MANAGER");
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            TestBackend.start();
            ListView offline = Robolectric.buildActivity(CollectActivity.class).setup().get().findViewById(R.id.can_content_view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // Offline, the collect list still shows the 10 rows it cached and can load on to 12.
            assertEquals(10, offline.getCount());
            loadMore(offline, 12);
        } finally {
            // The manager is static and shared by later tests, so the saved network info is always
            // put back.
            shadowOf(cm).setActiveNetworkInfo(net);
        }
    }
}
