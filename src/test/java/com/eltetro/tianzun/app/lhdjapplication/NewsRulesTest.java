/*
 * Checks the rules under the news screens: paging and refresh of the news and collect lists, what
 * a failed request leaves behind, the per-user collect flag, reply versus comment in article
 * details, and DateUtil's relative texts. It reuses NewsTest's static helpers (until, drag, row,
 * loadMore, newsList and the others) through a static import. Each test starts the backend, signs
 * the member in and seeds data by posting to the API directly. Network failures are made with
 * TestBackend.reachable(false), and reachability is restored before the next step that needs the
 * server.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.eltetro.tianzun.app.lhdjapplication.activities.CollectActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.NewsDetailsActivity;
import com.eltetro.tianzun.app.lhdjapplication.utils.*;
import com.google.gson.JsonArray;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static com.eltetro.tianzun.app.lhdjapplication.NewsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the news jobs: paging, per-user collect flag, reply vs comment, DateUtil's texts. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {
    /** The newest article; the ordinary user 李晓红. */
    static final String NEWEST = "464ef9a204e73f301243f089893461a3", OTHER = "7e58d63b60197ceb55a1c487989a3720";
    /**
     * The signed-in member's userID, used to seed collects under that user.
     */
    String member;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        member = TestBackend.signIn(TestBackend.MEMBER_PHONE).getUserID();
    }

    @Test
    public void pagingStopsAtTheEndRefreshStartsOverAndRowsSkipTheCarousel() throws Exception {
        FragmentActivity main = main();
        ListView list = newsList(main, 0, 11);
        loadMore(list, 21);
        loadMore(list, 26);
        ViewGroup layout = (ViewGroup) list.getParent();
        row(list, 25);
        // Dragging up at row 25 shows the spinner, but the count stays 26, so paging stops at the
        // end. The spinner is the layout's last child.
        drag(layout, 400, 100);
        View spinner = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(spinner.isShown());
        until(() -> !spinner.isShown());
        assertEquals(26, list.getCount());
        row(list, 0);
        // Dragging down at the top refreshes the list and starts paging again from 11 rows.
        drag(layout, 100, 400);
        until(() -> list.getCount() == 11);
        loadMore(list, 21);
        // Position 11 is the first row of the second page, which shows that item positions skip
        // the carousel.
        list.performItemClick(null, 11, 11);
        assertEquals("1716336000", shadowOf(main).getNextStartedActivity().getStringExtra("time"));
        // The second tab holds 2 articles plus the carousel.
        newsList(main, 1, 3).performItemClick(null, 0, 0);
        assertEquals("关于开展党员信息采集工作的通知", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void failedLoadMoreIsAskedForAgainAndAFailedRefreshLeavesNoStaleRows() throws Exception {
        ListView list = newsList(main(), 0, 11);
        // Load more fails while the server is cut off. The next load reaches 21 rows, not 31, so
        // the failed page is requested again.
        TestBackend.reachable(false);
        row(list, 10);
        drag((View) list.getParent(), 400, 100);
        untilToast("服务器异常");
        TestBackend.reachable(true);
        loadMore(list, 21); // page 2, not page 3
        TestBackend.reachable(false);
        org.robolectric.shadows.ShadowToast.reset();
        row(list, 0);
        drag((View) list.getParent(), 100, 400);
        untilToast("服务器异常");
        // A refresh that fails clears the old rows, leaving only the carousel.
        assertEquals(1, list.getCount()); // the carousel alone
    }

    @Test
    public void collectListAsksForAFailedPageAgain() throws Exception {
        // Seeds 12 collects so the collect list needs a second page after its first 10.
        JsonArray all = articles(NewsTest.NEWS, "size=12");
        for (int i = 0; i < 12; i++) TestBackend.post("api/Collecting/InsertCollecting", "userID=" + member
                + "&collectingBizID=" + all.get(i).getAsJsonObject().get("articleID").getAsString());
        ListView list = org.robolectric.Robolectric.buildActivity(CollectActivity.class).setup().get().findViewById(R.id.can_content_view);
        until(() -> list.getCount() == 10);
        TestBackend.reachable(false);
        row(list, 9);
        drag((View) list.getParent(), 400, 100);
        untilToast("服务器异常");
        TestBackend.reachable(true);
        loadMore(list, 12);
    }

    @Test
    public void collectFlagIsPerUserAndARefusedCollectKeepsTheIcon() throws Exception {
        // Another user has collected the newest article, yet the member's screen opens with
        // isCollect 0, so the flag is per user.
        TestBackend.post("api/Collecting/InsertCollecting", "userID=" + OTHER + "&collectingBizID=" + NEWEST);
        NewsDetailsActivity d = openNewest();
        assertEquals(0, d.getIntent().getIntExtra("isCollect", -1));
        // The member now collects it directly on the server, so the tap below is refused and the
        // icon stays unchecked.
        TestBackend.post("api/Collecting/InsertCollecting", "userID=" + member + "&collectingBizID=" + NEWEST);
        tap(d.findViewById(R.id.iv_collect));
        // Waits on ProgressDialogUtil's static dialog to close, which marks the refused request as
        // done.
        until(() -> !ProgressDialogUtil.dl.isShowing());
        assertEquals(R.mipmap.collect_list_normal, icon(d));
        FragmentActivity main = main();
        ListView list = newsList(main, 0, 11);
        carouselPage(list, 0).performClick();
        // A fresh main screen now passes isCollect 1 from both the carousel page and the list row.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("isCollect", 0));
        list.performItemClick(null, 1, 1);
        assertEquals(R.mipmap.collect_list_check, icon(follow(main, NewsDetailsActivity.class)));
    }

    @Test
    public void replyAnswersTheTappedRowAndBackTurnsItIntoAComment() throws Exception {
        // Seeds a top-level comment by the other user (userID=0) on the newest article.
        TestBackend.post("api/Comment/InsertComment", "bizType=Article&bizID=" + NEWEST + "&userID=0&commentUserID="
                + OTHER + "&commentDetails=" + TestBackend.encode("好文章"));
        NewsDetailsActivity d = openNewest();
        ListView list = d.findViewById(R.id.can_content_view);
        until(() -> list.getCount() == 1);
        // Tapping a row's time starts a reply to it. The back key returns to comment mode, so the
        // next send appears as plain text.
        row(list, 0).findViewById(R.id.tv_time).performClick();
        assertEquals("回复:李晓红", d.<EditText>findViewById(R.id.et_comment).getHint().toString());
        assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        send(d, "我也觉得");
        until(() -> list.getCount() == 2);
        assertEquals("我也觉得", text(row(list, 0), R.id.tv_content));
        // The seeded comment is now row 1 because new comments go on top. A reply to it shows the
        // replier's name and ends with " //@" plus the author's name and the quoted text.
        row(list, 1).findViewById(R.id.tv_time).performClick();
        send(d, "谢谢");
        until(() -> list.getCount() == 3);
        assertEquals("张建国谢谢 //@李晓红:好文章", text(row(list, 0), R.id.tv_name) + text(row(list, 0), R.id.tv_content));
        row(list, 0).findViewById(R.id.tv_time).performClick();
        send(d, "不客气");
        until(() -> list.getCount() == 4);
        assertEquals("不客气 //@张建国:谢谢", text(row(list, 0), R.id.tv_content));
        // The failed send is not retried as a reply. The next send goes as a new comment with the
        // new text.
        TestBackend.reachable(false);
        send(d, "初稿");
        untilToast("提交失败");
        TestBackend.reachable(true);
        send(d, "定稿"); // sent again as a comment with the new text
        until(() -> list.getCount() == 5);
        assertEquals("定稿", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void dateTextsByAge() {
        // Offsets are subtracted from now. -h lies in the future and still reads as just now, 90 s
        // rounds down to 1 minute, 25 h reads as 1 day and 29 days plus an hour as 29 days.
        long now = System.currentTimeMillis(), m = 60000, h = 60 * m, day = 24 * h;
        long[] ago = {30000, -h, 90000, 59 * m + 30000, 2 * h + m, 23 * h + 30 * m, 25 * h, 29 * day + h};
        String[] texts = {"刚刚", "刚刚", "1分钟前", "59分钟前", "2小时前", "23小时前", "1天前", "29天前"};
        for (int i = 0; i < ago.length; i++) assertEquals(texts[i], DateUtil.getTimeFormatText(new Date(now - ago[i])));
        Calendar c = Calendar.getInstance();
        // A date far older than 30 days shows as year-month-day, and getWeek gives its weekday.
        c.set(2020, Calendar.MARCH, 15, 12, 0);
        assertEquals("2020-03-15", DateUtil.getTimeFormatText(c.getTime()));
        assertEquals("星期日", DateUtil.getWeek(c.getTime()));
    }
}
