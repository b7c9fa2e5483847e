package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the HuanXin IM SDK's EMClient (the IM server is not reachable here): a small IM
 * inside the app's process. It keeps the signed-in user and one {@link EMChatManager}, whose
 * conversations live in memory for as long as the process does.
 */
public class EMClient {

    /** Error code given to the callback of a sign-in without user name or password. */
    private static final int ERROR_INVALID_CREDENTIALS = 202;

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Signs the user in. There is no account server to check the password against, so any
     * non-empty user name and password are accepted; the callback is called before this returns,
     * then the message listeners hear of the messages that arrived while the user was signed out.
     */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            if (callback != null)
                callback.onError(ERROR_INVALID_CREDENTIALS, "user name or password is empty");
            return;
        }
        currentUser = userName;
        if (callback != null)
            callback.onSuccess();
        chatManager.deliverUndelivered(userName);
    }

    /**
     * Signs the current user out, and calls the callback before this returns; the conversations
     * stay kept for the next sign-in.
     *
     * @param unbindDeviceToken ignored: there are no push notifications here
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        currentUser = null;
        if (callback != null)
            callback.onSuccess();
    }

    /**
     * @return the signed-in user, null when nobody is signed in
     */
    public String getCurrentUser() {
        return currentUser;
    }
}
