// Stand-in for the chat SDK's client (the SDK cannot run on this machine and the chat service is
// not rebuilt). Everything is kept in memory in this process: login only sets the current user,
// and messages sent in a chat are kept per conversation.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser = "";

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Makes userName the current user and calls cb.onSuccess() before returning. */
    public void login(String userName, String password, EMCallBack cb) {
        currentUser = userName;
        cb.onSuccess();
    }

    /** Clears the current user and the conversations. */
    public void logout(boolean unbindToken) {
        currentUser = "";
        chatManager.clear();
    }

    /** The logged-in user, or "" when nobody is logged in. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
