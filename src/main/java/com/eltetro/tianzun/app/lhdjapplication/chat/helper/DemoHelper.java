package com.eltetro.tianzun.app.lhdjapplication.chat.helper;

import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.chat.db.UserDao;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

/**
 * Chat state shared by the app: the signed-in chat user and the saved contacts.
 */
public class DemoHelper {
    private static final DemoHelper instance = new DemoHelper();

    /**
     * Set from the chat login callback thread and read on the main thread.
     */
    private volatile String currentUserName;

    private DemoHelper() {
    }

    public static DemoHelper getInstance() {
        return instance;
    }

    public void setCurrentUserName(String userName) {
        this.currentUserName = userName;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    /**
     * The contacts saved through UserDao, read afresh on every call, keyed by user name (the
     * server userID).
     */
    public Map<String, EaseUser> getContactList() {
        return new UserDao(MyApplication.getInstance()).getContactList();
    }
}
