// Stand-in for the chat SDK's conversation (the chat service is not rebuilt; see EMClient).
// Messages that did not come from the current user count as unread until marked read.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String id;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }

    synchronized void addMessage(EMMessage msg) {
        messages.add(msg);
        if (!msg.getFrom().equals(EMClient.getInstance().getCurrentUser())) {
            unread++;
        }
    }
}
