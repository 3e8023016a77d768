// Stand-in for the chat SDK's chat manager (the chat service is not rebuilt; see EMClient):
// conversations in memory, keyed by the other user's id, in the order they were started.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    /** Conversations live in memory only, so they are always loaded. */
    public void loadAllConversations() {
    }

    /** A copy of the conversations, keyed by conversation id, in insertion order. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** The conversation with that user; null when there is none and createIfNotExists is false. */
    public synchronized EMConversation getConversation(String id, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Adds the message to the conversation with its recipient. */
    public void sendMessage(EMMessage msg) {
        getConversation(msg.getTo(), true).addMessage(msg);
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    synchronized void clear() {
        conversations.clear();
    }
}
