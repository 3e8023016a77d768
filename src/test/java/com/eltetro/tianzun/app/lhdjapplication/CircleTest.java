/*
 * Robolectric tests for the post feed reached from the fourth tab's first row: paging, refresh,
 * offline cache, likes, text folding, the image viewer, deletion, posting with photos, and the
 * comment screen. Each test signs the member in, seeds data through TestBackend's HTTP API as
 * another user, opens screens through open() so tearDown can destroy them, and drives the main
 * looper's clock with idle() so delayed work runs. Reads go through list() and row(), which pick
 * the right list view for each screen. The offline test swaps the connectivity manager's active
 * network, and tearDown puts it back.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.*;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.eltetro.tianzun.app.lhdjapplication.activities.*;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.ImgBean;
import com.eltetro.tianzun.app.lhdjapplication.bigphoto.SlideCloseLayoutActivity;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static com.eltetro.tianzun.app.lhdjapplication.TestBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 党圈, the 党员活动 tab's row 0: feed, posting, likes, deleting, image viewer, comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real line breaks and image codecs
@Config(qualifiers = "h1000dp")
public class CircleTest {
    /**
     * Fixed ids for another user and for a post the backend already holds before any test runs.
     * Seeded posts, likes and comments are made as OTHER, so the signed-in member sees them as
     * someone else's.
     */
    private static final String OTHER = "7e58d63b60197ceb55a1c487989a3720", POST = "eb5371c8931f4a54f14391236fdca90d";
    /**
     * Every controller built by open(), so tearDown can pause, stop and destroy each screen a test
     * opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by the offline test; when it is non-null, tearDown restores the saved network.
     */
    private ConnectivityManager cm;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Stores the member before any screen is built, so MainActivity shows the tabs instead of
        // redirecting to login.
        TestBackend.signIn(TestBackend.MEMBER_PHONE);
    }

    @After
    public void tearDown() {
        // Puts back the network info the offline test replaced; other tests leave cm null and skip
        // this.
        if (cm != null) shadowOf(cm).setActiveNetworkInfo(network);
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is kept for teardown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void tap(View v) throws Exception {
        TestBackend.tap(v);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Allows tests to read private static fields, such as NetUtil's connectivity manager.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Main screen → 党员活动 tab → row 0 → the feed. */
    private DQActivity openFeed() throws Exception {
        FragmentActivity main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.tv_tab_dyhd));
        // Lets the fragment transaction for the tab run, so the "tab3" fragment has a view to
        // search.
        idle(0);
        ListView rows = main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.lv_listview);
        // The click uses a row view freshly built by the adapter for position 0; the activity this
        // starts is then replayed into a real DQActivity.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return loaded(open(DQActivity.class, shadowOf(main).getNextStartedActivity()));
    }

    private static DQActivity loaded(DQActivity feed) throws Exception {
        idle(1000); // a refresh starts 1 s late
        // Waits for at least one row, so callers can index into the first page.
        waitFor(() -> list(feed).getCount() > 0);
        return feed;
    }

    private static ListView list(Activity a) {
        // The feed's list sits inside the refresh layout under can_content_view, while
        // CommentActivity's list is lv_listview.
        return a.findViewById(a instanceof DQActivity ? R.id.can_content_view : R.id.lv_listview);
    }

    private static View row(Activity a, int i) {
        // The short idle lets layout run first. getChildAt counts only laid-out children from the
        // first visible one, so an index equals an adapter position only while the list is
        // scrolled to the top.
        idle(10);
        return list(a).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String post(DQActivity feed, int i) {
        // Builds a fresh view from the adapter, so positions beyond the laid-out rows can be read.
        // Past the end it returns "", so equality checks inside waitFor simply fail until the rows
        // arrive.
        return list(feed).getAdapter().getCount() <= i ? "" : text(list(feed).getAdapter().getView(i, null, list(feed)), R.id.tv_content);
    }

    /** A drag on the refresh layout: down at the top refreshes, up at the end loads more. */
    private static void pull(DQActivity feed, int at, int dy) {
        // Scrolls to the top (at 0) or to the last loaded row (at 9) first, so the drag acts at
        // the edge the refresh layout watches.
        list(feed).setSelection(at);
        idle(10);
        // MotionEvent actions 0, 2 and 1 are DOWN, MOVE and UP, and y starts at 400. With dy -200,
        // y goes 400, 350, 200, 200, an upward drag; a positive dy drags downward.
        for (int[] m : new int[][]{{0, 0}, {2, dy / 4}, {2, dy}, {1, dy}}) { // down, move, move, up
            feed.findViewById(R.id.refresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, 400 + m[1], 0));
        }
        // One second covers the delayed start of the refresh or load-more.
        idle(1000);
    }

    private static void insert(String details) throws Exception {
        // Each call makes a new post by OTHER, which becomes the newest in the feed.
        TestBackend.post("api/Dynamics/InsertDynamics", "userID=" + OTHER + "&dynamicsDetails=" + details);
    }

    private static JsonObject onServer(String user) throws Exception {
        // Fetches POST as seen by the given user; the response's data is JSON null once the post
        // is gone, and the method then returns null.
        JsonObject r = TestBackend.post("api/Dynamics/PostAllDynamics", "dynamicsID=" + POST + "&userID=" + user);
        return r.get("data").isJsonNull() ? null : r.getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private static View find(View v, String text) {
        // Depth-first search for the first TextView whose whole text matches exactly. The loop
        // stops at the first hit, and the method returns null when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private static void tapInDialog(String text) {
        // Searches only the most recent dialog's window, then idles briefly so the click's
        // follow-up, such as a next dialog, can show.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle(10);
    }

    private static int icon(TextView b) {
        // Index 0 is the left compound drawable; the shadow reports the resource id it was created
        // from.
        return shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void feedIsNewestFirstPagedByPullUpAndRefreshedByPullDown() throws Exception {
        // The backend already holds two posts, so 12 inserts make 14 in all, and the first page
        // shows 10 of them.
        for (int i = 1; i <= 12; i++) insert("第" + i + "条");
        DQActivity feed = openFeed();
        assertEquals(10, list(feed).getCount());
        // Dragging up from row 9 loads page 2, giving 12 + 2 = 14 rows, with the 12 inserted posts
        // first, newest first.
        pull(feed, 9, -200);
        waitFor(() -> list(feed).getCount() == 14);
        for (int i = 0; i < 12; i++) assertEquals("第" + (12 - i) + "条", post(feed, i));

        insert("新");
        // A pull-down resets to page 1: "新" followed by posts 12 down to 4, which is 10 rows, so
        // post 4 ends at index 9.
        pull(feed, 0, 200);
        waitFor(() -> list(feed).getCount() == 10);
        assertEquals("新", post(feed, 0));
        assertEquals("第4条", post(feed, 9));

        TestBackend.reachable(false); // a refresh that fails leaves no rows the list was not told of
        pull(feed, 0, 200);
        // With the backend unreachable, the refresh empties the list instead of keeping the old
        // rows.
        waitFor(() -> list(feed).getCount() == 0);
    }

    @Test
    public void eachPageIsCachedAndShownWithoutNetwork() throws Exception {
        for (int i = 1; i <= 10; i++) insert("第" + i + "条");
        DQActivity feed = openFeed();
        pull(feed, 9, -200);
        // Ten inserts plus the two existing posts: 10 rows on page 1 and 2 on page 2.
        waitFor(() -> list(feed).getCount() == 12);
        insert("新");
        pull(feed, 0, 200); // page 1's cached copy is replaced
        waitFor(() -> post(feed, 0).equals("新"));

        // Reads the manager NetUtil itself holds, so clearing its active network is what the app
        // sees as being offline.
        cm = (ConnectivityManager) field(NetUtil.class, "CONNECTIVITY_MANAGER").get(null);
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The photo test reaches the backend through the port in http.proxyPort; port 1 makes
        // requests fail, so the new screen can show only cached pages.
        System.setProperty("http.proxyPort", "1");
        DQActivity offline = loaded(open(DQActivity.class, null));
        // The offline screen shows page 1 as it was cached after the refresh, with "新" first.
        assertEquals(10, list(offline).getCount());
        assertEquals("新", post(offline, 0));
        pull(offline, 9, -200);
        // Page 2 comes from the cache, and the count is asserted at once, right after the pull's
        // idle.
        assertEquals(12, list(offline).getCount());
    }

    @Test
    public void likeAndUnlikeSetCountAndIconPerUser() throws Exception {
        // OTHER likes POST first, so the member starts from a count of 1 with the unliked icon.
        TestBackend.post("api/Likes/InsertLikes", "userID=" + OTHER + "&bizType=Dynamics&bizID=" + POST);
        DQActivity feed = openFeed();
        TextView like = row(feed, 0).findViewById(R.id.btn_like);
        assertEquals("1", like.getText().toString());
        assertEquals(R.mipmap.videofeed_icon_unlike, icon(like));
        like.performClick();
        waitFor(() -> like.getText().toString().equals("2"));
        assertEquals(R.mipmap.videofeed_icon_like_highlight, icon(like));
        like.performClick();
        waitFor(() -> like.getText().toString().equals("1"));
        // After unliking, the icon is zan, which is not the icon shown before the first like.
        assertEquals(R.mipmap.zan, icon(like));
        JsonObject p = onServer(OTHER);
        // As seen by OTHER, the post still holds OTHER's own like and a total of 1, so the
        // member's unlike reached the server.
        assertEquals(1, p.get("isClick").getAsInt());
        assertEquals(1, p.get("dynamicsLikes").getAsInt());
    }

    @Test
    public void longTextFoldsAndUnfolds() throws Exception {
        // Three hundred copies of one character, long enough to pass the four-line fold.
        insert(new String(new char[300]).replace('\0', '党'));
        DQActivity feed = openFeed();
        View r = row(feed, 0);
        TextView content = r.findViewById(R.id.tv_content), spread = r.findViewById(R.id.commentSpread);
        waitFor(() -> spread.getVisibility() == View.VISIBLE);
        assertEquals("查看全部", spread.getText().toString());
        assertEquals(4, content.getMaxLines());
        spread.performClick();
        assertEquals("收起", spread.getText().toString());
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        // Row 1 is one of the existing short posts, so it shows no expand button.
        assertEquals(View.GONE, row(feed, 1).findViewById(R.id.commentSpread).getVisibility());
    }

    @Test
    public void imageViewerPagesAndClosesAndDeleteAsksFirst() throws Exception {
        DQActivity feed = openFeed();
        GridView images = row(feed, 0).findViewById(R.id.gv_image);
        // Opens the post's second image, so the viewer must start on page 1 of 2.
        images.performItemClick(images.getChildAt(1), 1, 1);
        Activity viewer = open(SlideCloseLayoutActivity.class, shadowOf(feed).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.vp_photos);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Gives the pager's scroll animation time to reach page 0.
        idle(500);
        assertEquals(0, pager.getScrollX());
        // Clicks only the page whose left edge is at 0, the one on screen; a click on it closes
        // the viewer.
        for (int i = 0; i < 2; i++) if (pager.getChildAt(i).getLeft() == 0) pager.getChildAt(i).performClick();
        assertTrue(viewer.isFinishing());

        row(feed, 0).findViewById(R.id.iv_more).performClick();
        tapInDialog("删除");
        assertEquals("您确认删除这条动态吗？", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        tapInDialog("确定删除");
        // The feed held only the two existing posts, so one is left after deleting POST.
        waitFor(() -> list(feed).getCount() == 1);
        assertNull(onServer(OTHER));
    }

    private SendContentActivity compose(DQActivity feed, String text) throws Exception {
        tap(feed.findViewById(R.id.edt_content));
        // Tapping the feed's input field starts SendContentActivity, which is replayed into a real
        // screen.
        SendContentActivity send = open(SendContentActivity.class, shadowOf(feed).getNextStartedActivity());
        ((EditText) send.findViewById(R.id.et_content)).setText(text);
        return send;
    }

    private static void publish(SendContentActivity send, DQActivity feed, int posts, String text) throws Exception {
        tap(send.findViewById(R.id.ll_right_button));
        // The compose screen finishes on success; the feed then reloads after its one-second
        // delay.
        waitFor(send::isFinishing);
        loaded(feed);
        waitFor(() -> list(feed).getCount() == posts);
        // The new post is newest, so it is row 0.
        assertEquals(text, text(row(feed, 0), R.id.tv_content));
    }

    @Test
    public void postingRefusesNothingAndSendsTextOrTextWithShrunkPhotos() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Two PNGs, 2560×1280 and 300×150, for the picker to offer; only the wide one is over the
        // size the upload keeps.
        for (int w : new int[]{2560, 300}) {
            Bitmap.createBitmap(w, w / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(dir, w + ".png")));
        }
        DQActivity feed = openFeed();
        // Whitespace alone counts as empty, so sending must be refused with a toast and the screen
        // stays open.
        SendContentActivity send = compose(feed, "   ");
        tap(send.findViewById(R.id.ll_right_button));
        assertEquals("请写点东西或者上传些图片吧！", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        ((EditText) send.findViewById(R.id.et_content)).setText("学习新党章");
        // Two existing posts plus this one make three.
        publish(send, feed, 3, "学习新党章");

        SendContentActivity photos = compose(feed, "活动照片");
        GridView grid = photos.findViewById(R.id.noScrollgridview);
        grid.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        // The "+" cell starts the picker for a result; the same request intent is used to build
        // the picker and later to deliver its answer.
        ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
        Activity picker = open(cc.dagger.photopicker.PhotoPickerActivity.class, pick.intent);
        // Picks both files and confirms by clicking the views that show these exact texts.
        for (String s : new String[]{"2560.png", "300.png", "完成"}) find(picker.getWindow().getDecorView(), s).performClick();
        shadowOf(photos).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount()); // two photos and "+"
        TestBackend.reachable(false);
        tap(photos.findViewById(R.id.ll_right_button));
        // The first send fails while the backend is unreachable and reports the failure in a
        // toast.
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.reachable(true);
        publish(photos, feed, 4, "活动照片"); // the second tap sends the two photos once
        GridView shown = row(feed, 0).findViewById(R.id.gv_image);
        assertEquals(2, shown.getCount());
        String big = ((ImgBean) shown.getAdapter().getItem(0)).getFilesPath();
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeStream(new java.net.URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/" + big).openStream(), null, o);
        assertEquals("image/jpeg", o.outMimeType);
        // The 2560-pixel photo is stored as a JPEG 1280 pixels wide, half its width.
        assertEquals(1280, o.outWidth);
    }

    private static void send(CommentActivity c, String text, int rows, String shown) throws Exception {
        ((EditText) c.findViewById(R.id.et_comment)).setText(text);
        tap(c.findViewById(R.id.btn_send));
        // Waits for the total count; the newest comment is row 0.
        waitFor(() -> list(c).getCount() == rows);
        assertEquals("张建国", text(row(c, 0), R.id.tv_name));
        assertEquals(shown, text(row(c, 0), R.id.tv_content));
    }

    @Test
    public void commentScreenListsAndSendsCommentsRepliesAndLikes() throws Exception {
        // OTHER comments on POST first, so the comment screen opens with one comment.
        TestBackend.post("api/Comment/InsertComment", "bizType=Dynamics&bizID=" + POST + "&commentUserID=" + OTHER + "&commentDetails=向你学习");
        DQActivity feed = openFeed();
        row(feed, 0).findViewById(R.id.btn_comment).performClick();
        CommentActivity c = open(CommentActivity.class, shadowOf(feed).getNextStartedActivity());
        waitFor(() -> list(c).getCount() == 1);
        View top = c.getWindow().getDecorView();
        assertEquals("张建国", text(top, R.id.tv_name));
        assertEquals("今天参加了社区志愿服务活动，为居民义务清扫楼道。", text(top, R.id.tv_content));
        assertEquals("2024-05-31", text(top, R.id.tv_time));
        // The header repeats the post: author, text, time and its two images.
        assertEquals(2, ((GridView) c.findViewById(R.id.gv_image)).getCount());

        send(c, "写得好", 2, "写得好");
        EditText box = c.findViewById(R.id.et_comment);
        // Row 1 is OTHER's original comment once the member's own comment sits on top; tapping its
        // time aims the reply at its author.
        row(c, 1).findViewById(R.id.tv_time).performClick(); // a comment: answered to its author
        assertEquals("回复:李晓红", box.getHint().toString());
        // A reply shows its text, then "//@", the answered user and the comment it answers.
        send(c, "共同进步", 3, "共同进步 //@李晓红:向你学习");
        row(c, 0).findViewById(R.id.tv_time).performClick(); // a reply: answered to its replier
        assertEquals("回复:张建国", box.getHint().toString());

        // Row 2 is the oldest comment, OTHER's, which no one had liked.
        TextView like = row(c, 2).findViewById(R.id.btn_like);
        like.performClick();
        waitFor(() -> like.getText().toString().equals("1"));
        assertEquals(R.mipmap.videofeed_icon_like_highlight, icon(like));

        // The intent a system message would send: the post is given by key, id and query URL
        // instead of by the feed row.
        Intent message = new Intent(c, CommentActivity.class).putExtra("from", "system_msg").putExtra("postKey", "dynamicsID")
                .putExtra("postValueId", POST).putExtra("postUrl", MConstants.QUERY_DQ);
        CommentActivity opened = open(CommentActivity.class, message); // from a system message: the post's comments
        // The post's three comments are loaded by id: the original, the member's comment and the
        // reply.
        waitFor(() -> list(opened).getCount() == 3);
        assertEquals("今天参加了社区志愿服务活动，为居民义务清扫楼道。", text(opened.getWindow().getDecorView(), R.id.tv_content));
    }
}
