package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMConversation;

/**
 * Stand-in for the EaseUI module's EaseCommonUtils.
 */
public class EaseCommonUtils {

    /**
     * @param chatType 1 a single chat, 2 a group chat, otherwise a chat room
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1)
            return EMConversation.EMConversationType.Chat;
        if (chatType == 2)
            return EMConversation.EMConversationType.GroupChat;
        return EMConversation.EMConversationType.ChatRoom;
    }
}
