package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HuanXin IM SDK's EMMessage: one message, its body and string attributes, whether
 * it was sent or received, and whether it is still unread.
 */
public class EMMessage {

    private String to;
    private long msgTime;
    private final Direct direct;
    private ChatType chatType = ChatType.Chat;
    private EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<>();
    private boolean unread;
    EMCallBack messageStatusCallback;

    private EMMessage(Direct direct) {
        this.direct = direct;
    }

    /**
     * @param to the user name of the peer
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage(Direct.SEND);
        message.to = to;
        message.body = new EMTextMessageBody(content);
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    /** The copy that the peer receives. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(Direct.RECEIVE);
        copy.to = to;
        copy.msgTime = msgTime;
        copy.chatType = chatType;
        copy.body = body;
        copy.attributes.putAll(attributes);
        copy.unread = true;
        return copy;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * @return the attribute, or defaultValue when the message has none of that name
     */
    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value != null ? value : defaultValue;
    }

    boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * @param callback told the outcome when the message is sent
     */
    public void setMessageStatusCallback(EMCallBack callback) {
        messageStatusCallback = callback;
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }
}
