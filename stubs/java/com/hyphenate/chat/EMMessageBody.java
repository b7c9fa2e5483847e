package com.hyphenate.chat;

/**
 * Stand-in for the HuanXin IM SDK's EMMessageBody: the content of an {@link EMMessage}.
 */
public abstract class EMMessageBody {
}
