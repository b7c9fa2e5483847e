package com.hyphenate.chat;

import java.util.List;

/**
 * Stand-in for the HuanXin IM SDK's EMMessageListener: told of the messages that arrive for the
 * signed-in user (registered with {@link EMChatManager#addMessageListener}).
 */
public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);
}
