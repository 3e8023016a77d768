// Stand-in for the chat SDK's client (the SDK cannot run on this machine and the chat service is
// not rebuilt). Login only sets the current user, which init restores from the app's own storage
// after a restart; messages sent in a chat are kept in memory per conversation.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser = "";
    private SharedPreferences store;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the current user in the app's storage from now on and restores the last login. */
    public void init(Context context, EMOptions options) {
        store = context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        currentUser = store.getString("currentUser", "");
    }

    /** Makes userName the current user and calls cb.onSuccess() before returning. */
    public void login(String userName, String password, EMCallBack cb) {
        setCurrentUser(userName);
        cb.onSuccess();
    }

    /** Clears the current user and the conversations. */
    public void logout(boolean unbindToken) {
        setCurrentUser("");
        chatManager.clear();
    }

    private void setCurrentUser(String userName) {
        currentUser = userName;
        if (store != null) {
            store.edit().putString("currentUser", userName).apply();
        }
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
