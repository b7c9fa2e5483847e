package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HuanXin IM SDK's EMConversation: the messages between the signed-in user and
 * one peer, kept in memory in the order they were sent or received.
 */
public class EMConversation {

    private final String conversationId;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * @return the peer's user name
     */
    public String conversationId() {
        return conversationId;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * @return the newest message, null when there is none
     */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages)
            if (message.isUnread())
                count++;
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages)
            message.setUnread(false);
    }

    public synchronized void clearAllMessages() {
        messages.clear();
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }
}
