/*
 * Robolectric tests for the chat contacts reached from the fourth tab: the contact list, adding a
 * contact, friend-request pushes, accepting requests and conversations. setUp starts TestBackend,
 * logs the chat client out and looks up both users' ids by logging in through the API. Screens are
 * reached the way a user reaches them: fromFourTab builds MainActivity, taps a row of the fourth
 * tab, and follow replays the started intent into a real activity. Pushes are read from what the
 * backend prints to System.out (pushTo) and delivered as JPush broadcasts (push). The rows and
 * texts helpers turn list rows into strings for comparison.
 */
package com.eltetro.tianzun.app.lhdjapplication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.eltetro.tianzun.app.lhdjapplication.activities.LoginActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.MainActivity;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.chat.*;
import com.eltetro.tianzun.app.lhdjapplication.chat.db.DemoDBManager;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

import static com.eltetro.tianzun.app.lhdjapplication.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 党员活动 → 通讯录, 添加好友, friend-request pushes, 新的朋友 and 即时信息, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Display names the backend returns for MEMBER_PHONE and USER_PHONE.
     */
    private static final String MEMBER_NAME = "张建国", USER_NAME = "李晓红";
    /**
     * Looked up anew in each setUp, because the tests need the server's ids.
     */
    private String memberId, userId;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Ends any chat session an earlier test left open on the shared client.
        EMClient.getInstance().logout(true);
        memberId = id(MEMBER_PHONE);
        userId = id(USER_PHONE);
    }

    @Test
    public void contactsListServerContactsAndTapOpensChat() throws Exception {
        // Both users are contacts on the server before the member's screens load.
        befriend(memberId, userId);
        login(MEMBER_PHONE);
        Activity contacts = fromFourTab(2, ContactListActivity.class).get();
        ListView list = contactList(contacts);
        // Rows 0 and 1 are the fixed entries, so the first contact is row 2.
        assertEquals(USER_NAME, rows(list).get(2));
        tap(list, 2);
        Activity chat = follow(contacts, ChatActivity.class).get();
        assertEquals(userId, chat.getIntent().getStringExtra("userId"));
        assertEquals(USER_NAME, text(chat, R.id.tv_text_title));
    }

    @Test
    public void addContactSearchesByNameAndSendsRequest() throws Exception {
        login(MEMBER_PHONE);
        Activity add = openAddContact(fromFourTab(2, ContactListActivity.class).get());
        search(add, USER_PHONE);
        assertEquals(USER_NAME, text(add, R.id.name));
        // Captures what the backend pushes to the user while the add button is pressed and the
        // success toast appears.
        String push = pushTo(userId, () -> {
            addButton(add).performClick();
            waitFor(() -> "发送请求成功,等待对方验证...".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // The push names the requester, the member, by id.
        assertEquals(memberId, JsonParser.parseString(push).getAsJsonObject().get("userID").getAsString());
    }

    @Test
    public void addContactRefusesEmptyNameUnknownNameOneselfAndContactsAfterARestart() throws Exception {
        befriend(memberId, userId);
        login(MEMBER_PHONE);
        // Drops the chat client's memory, so the friend check below has to work from stored data
        // after a restart.
        restartChatClient();
        Activity contacts = fromFourTab(2, ContactListActivity.class).get();
        contactList(contacts);
        Activity add = openAddContact(contacts);
        add.findViewById(R.id.search).performClick();
        // An empty name is refused in a dialog before any search runs.
        assertEquals("请输入用户名", dialogMessage());
        ((EditText) add.findViewById(R.id.edit_note)).setText("nobody");
        add.findViewById(R.id.search).performClick();
        waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        search(add, MEMBER_PHONE);
        addButton(add).performClick();
        // Adding oneself is refused, and so is an existing contact.
        assertEquals("不能添加自己", dialogMessage());
        search(add, USER_PHONE);
        addButton(add).performClick();
        assertEquals("此用户已是你的好友", dialogMessage());
    }

    @Test
    public void friendRequestPushIsStoredOncePerRequesterAndBadgesContacts() throws Exception {
        login(USER_PHONE);
        ListView tab = fourTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Row 2, contacts, has no badge before any request arrives.
        assertEquals(View.GONE, badge(tab, 2).getVisibility());
        String push = request(memberId, userId);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push);
        // The same push delivered twice stores only one request from this requester.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push);
        List<AddFriendBean> stored = MyApplication.getInstance().db.findAll(AddFriendBean.class);
        assertEquals(1, stored.size());
        assertEquals(MEMBER_NAME, stored.get(0).getName());
        TextView badge = badge(tab, 2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Row 2's view, which shows a badge, is recycled as row 0's convertView; row 0 must hide
        // the count it would otherwise inherit.
        View reused = tab.getAdapter().getView(0, tab.getAdapter().getView(2, null, tab), tab);
        assertEquals(View.GONE, reused.findViewById(R.id.tv_unredmsg).getVisibility()); // no count on row 0
    }

    @Test
    public void pushWithoutStoredUserIsNotStoredAndOpeningItOpensLogin() throws Exception {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, request(memberId, userId));
        // With no stored user, the push is not saved, and findAll returns null rather than an
        // empty list.
        assertNull(MyApplication.getInstance().db.findAll(AddFriendBean.class));
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        // Opening a notification with no stored user starts LoginActivity from the application
        // context.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newFriendsAcceptMakesBothUsersContacts() throws Exception {
        // The request is made before login, so only the push delivered afterward brings it into
        // the app.
        String push = request(memberId, userId);
        login(USER_PHONE);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push);
        ActivityController<ContactListActivity> contacts = fromFourTab(2, ContactListActivity.class);
        ListView list = contactList(contacts.get());
        // The new-friends row shows its pending count next to its label.
        assertEquals("新的朋友 1", rows(list).get(0));
        tap(list, 0);
        Activity requests = follow(contacts.get(), NewFriendsMsgActivity.class).get();
        ListView rows = (ListView) requests.findViewById(R.id.lv_new_friends);
        assertTrue(rows(rows).get(0).startsWith(MEMBER_NAME));
        Button agree = (Button) rows.getChildAt(0).findViewById(R.id.agree);
        agree.performClick();
        // Accepting sets the stored request's state to "1"; it is polled because the answer
        // arrives asynchronously.
        waitFor(() -> "1".equals(MyApplication.getInstance().db.findFirst(AddFriendBean.class).getState()));
        Button accepted = (Button) rows.getChildAt(0).findViewById(R.id.agree);
        assertEquals("已添加", accepted.getText().toString());
        assertFalse(accepted.isEnabled());

        // Pausing and resuming reloads the list, which must now include the member and no pending
        // count.
        contacts.pause().resume();
        waitFor(() -> rows(contactList(contacts.get())).contains(MEMBER_NAME));
        assertEquals("新的朋友", rows(contactList(contacts.get())).get(0));
        // Clears the user's local data, so the member's login starts with nothing stored.
        MyApplication.getInstance().db.delete(UserBean.class);
        DemoDBManager.getInstance().deleteAllContact();
        login(MEMBER_PHONE);
        ListView memberList = contactList(fromFourTab(2, ContactListActivity.class).get());
        // On the member's side, the list is exactly the two fixed rows plus the user, since the
        // acceptance went through the server.
        assertEquals("[新的朋友, 添加好友, " + USER_NAME + "]", rows(memberList).toString());
    }

    @Test
    public void chatFromContactsAppearsInConversationsAndReopens() throws Exception {
        befriend(memberId, userId);
        login(MEMBER_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tab = fourTab(main);
        tap(tab, 1);
        ActivityController<ConversationListActivity> conversations = follow(main, ConversationListActivity.class);
        // Row 1 of the tab opens the conversations; before any message, there are none.
        ListView convList = find(conversations.get().findViewById(R.id.fl_conversation_container), ListView.class);
        assertEquals(0, convList.getAdapter().getCount());
        tap(tab, 2);
        Activity contacts = follow(main, ContactListActivity.class).get();
        tap(contactList(contacts), 2);
        ViewGroup chat = (ViewGroup) follow(contacts, ChatActivity.class).get().findViewById(R.id.fl_chat_container);
        // The first EditText and Button in depth-first order inside the chat fragment are the
        // input and send button.
        find(chat, EditText.class).setText("你好");
        find(chat, Button.class).performClick();
        assertEquals("你好", rows(find(chat, ListView.class)).get(0));

        conversations.pause().resume();
        // After a resume, the conversation row shows the contact's name and last message.
        assertEquals(USER_NAME + " 你好", rows(convList).get(0));
        tap(convList, 0);
        Activity reopened = follow(conversations.get(), ChatActivity.class).get();
        assertEquals(USER_NAME, text(reopened, R.id.tv_text_title));
        // Reopening from the conversation shows only the one message sent.
        assertEquals("[你好]", rows(find(reopened.findViewById(R.id.fl_chat_container), ListView.class)).toString());
    }

    private static String id(String phone) throws Exception {
        // Logging in through the API is how a phone number is mapped to a user id.
        return post("api/Users/Login", "userName=" + phone + "&userPwd=" + PASSWORD)
                .getAsJsonObject("data").get("userID").getAsString();
    }

    /** Stores the user and logs in to the chat stand-in, as the login screen does. */
    private static void login(String phone) throws Exception {
        // The callbacks do nothing, so later steps do not wait for the chat login to report back.
        UserBean user = signIn(phone);
        EMClient.getInstance().login(user.getUserID(), PASSWORD, new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
    }

    /** What a restart leaves of the chat client: its memory is gone and init reads the stored data again. */
    private static void restartChatClient() throws Exception {
        // The client keeps its user in a private field; setting it to "" and calling init again
        // makes it reload from stored data.
        Field user = EMClient.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(EMClient.getInstance(), "");
        EMClient.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
    }

    private static void befriend(String a, String b) throws Exception {
        // a asks b, and b then accepts, so each is the other's contact.
        post("api/Contacts/AddContact", "selfUserID=" + a + "&otherUserID=" + b);
        post("api/Contacts/DealWithContact", "selfUserID=" + b + "&otherUserID=" + a);
    }

    private static String request(String from, String to) throws Exception {
        // Returns the text of the push the backend sent to "to" for this request.
        return pushTo(to, () -> post("api/Contacts/AddContact", "selfUserID=" + from + "&otherUserID=" + to));
    }

    /** Runs the action; returns the push the backend printed for user "to" meanwhile. */
    private static String pushTo(String to, Callable<?> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer only while the action runs, and the finally
        // block restores it even if the action throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        // "." does not match a line break, so the group is the rest of the first matching line;
        // the test fails if no push to "to" was printed.
        Matcher m = Pattern.compile("Push to " + to + ": (.*)").matcher(printed.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    private static void push(String action, String extra) {
        Intent intent = new Intent(action);
        if (extra != null) {
            // Without an extra, the broadcast carries only the action, as in an opened
            // notification.
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the receivers, which the broadcast queues on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ListView fourTab(MainActivity main) throws Exception {
        TestBackend.tap(main.findViewById(R.id.tv_tab_dyhd));
        // Lets the tab's fragment transaction run, so "tab3" has a view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.lv_listview);
    }

    private static TextView badge(ListView tab, int row) {
        // Builds a fresh row view, so the badge reflects the adapter's current data.
        return (TextView) tab.getAdapter().getView(row, null, tab).findViewById(R.id.tv_unredmsg);
    }

    private static <T extends Activity> ActivityController<T> fromFourTab(int row, Class<T> screen) throws Exception {
        // Every call builds a new MainActivity, so stored data read at creation is current.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(fourTab(main), row);
        return follow(main, screen);
    }

    private static Activity openAddContact(Activity contacts) throws Exception {
        // Row 1 of the contact list opens the add-contact screen.
        tap(contactList(contacts), 1);
        return follow(contacts, AddContactActivity.class).get();
    }

    private static void search(Activity add, String name) throws Exception {
        ((EditText) add.findViewById(R.id.edit_note)).setText(name);
        ((TextView) add.findViewById(R.id.name)).setText("");
        add.findViewById(R.id.search).performClick();
        waitFor(() -> !text(add, R.id.name).isEmpty());
    }

    private static View addButton(Activity add) {
        // The first Button inside the result area.
        return find(add.findViewById(R.id.ll_user), Button.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The contact list, once the server's contacts have arrived and the fragment is shown. */
    private static ListView contactList(Activity contacts) throws Exception {
        // The ListView exists only after the server's contacts arrive and the fragment is shown.
        waitFor(() -> find(contacts.findViewById(R.id.layout_chat), ListView.class) != null);
        return find(contacts.findViewById(R.id.layout_chat), ListView.class);
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started something other than the expected activity.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static void tap(ListView list, int position) {
        // Both the position and the id are passed as the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Each row's visible texts, joined by spaces. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a fresh adapter view, so rows that are not laid out count too.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View v) {
        // GONE and INVISIBLE views, such as a hidden badge, add no text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Button labels are left out, so accept buttons do not appear in row strings.
        if (v instanceof TextView && !(v instanceof Button)) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        // Runs of spaces collapse to one, giving strings such as a label, a space and a count.
        return s.toString().replaceAll(" +", " ");
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, the view itself checked first; it returns the first match or null.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
