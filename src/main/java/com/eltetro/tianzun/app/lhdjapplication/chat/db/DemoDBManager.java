package com.eltetro.tianzun.app.lhdjapplication.chat.db;

import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;

/**
 * Entry point for clearing the chat data kept in the app database on logout.
 */
public class DemoDBManager {
    private static final DemoDBManager instance = new DemoDBManager();

    private DemoDBManager() {
    }

    public static DemoDBManager getInstance() {
        return instance;
    }

    /**
     * Removes every saved contact. A database error is only printed.
     */
    public void deleteAllContact() {
        new UserDao(MyApplication.getInstance()).deleteAllContact();
    }
}
