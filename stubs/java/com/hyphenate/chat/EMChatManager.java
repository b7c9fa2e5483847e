package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HuanXin IM SDK's EMChatManager: the conversations of each user who signed in,
 * per peer, in memory. Sending stores the message in the sender's conversation with the peer and
 * a received, unread copy in the peer's conversation with the sender, then reports success.
 * Listeners hear of the messages that arrive for the signed-in user, and at a sign-in of those
 * that arrived while the user was signed out.
 */
public class EMChatManager {

    private static final int ERROR_NOT_LOGGED_IN = 201;
    private static final int ERROR_DOWNLOAD = 400;

    private final EMClient client;
    /** user name → (peer → conversation) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    /** user name → the messages received while signed out, not yet told to the listeners */
    private final Map<String, List<EMMessage>> undelivered = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * Sends the message from the signed-in user to its receiver, and calls the callback set on
     * the message with the outcome.
     */
    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        EMCallBack callback = message.messageStatusCallback;
        if (user == null) {
            if (callback != null)
                callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<EMMessage> arrived = null;
        synchronized (this) {
            conversation(user, message.getTo()).addMessage(message);
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                EMMessage received = message.receivedCopy();
                conversation(message.getTo(), user).addMessage(received);
                if (user.equals(message.getTo())) {
                    arrived = new ArrayList<>();
                    arrived.add(received);
                } else {
                    List<EMMessage> waiting = undelivered.get(message.getTo());
                    if (waiting == null)
                        undelivered.put(message.getTo(), waiting = new ArrayList<>());
                    waiting.add(received);
                }
            }
        }
        if (callback != null)
            callback.onSuccess();
        if (arrived != null)
            tellReceived(arrived);
    }

    /**
     * Tells the listeners of the messages that arrived for the user while signed out.
     */
    void deliverUndelivered(String user) {
        List<EMMessage> arrived;
        synchronized (this) {
            arrived = undelivered.remove(user);
        }
        if (arrived != null)
            tellReceived(arrived);
    }

    private void tellReceived(List<EMMessage> messages) {
        for (EMMessageListener listener : messageListeners)
            listener.onMessageReceived(messages);
    }

    /**
     * @return the signed-in user's conversation with the peer (made when createIfNotExists), null
     *         when there is none or nobody is signed in; the type is not kept
     */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String user = client.getCurrentUser();
        if (user == null || id == null)
            return null;
        Map<String, EMConversation> own = conversations.get(user);
        EMConversation conversation = own != null ? own.get(id) : null;
        if (conversation == null && createIfNotExists)
            conversation = conversation(user, id);
        return conversation;
    }

    /**
     * @return the signed-in user's conversations by peer, in the order they began
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        Map<String, EMConversation> own = user != null ? conversations.get(user) : null;
        return own != null ? new LinkedHashMap<>(own) : new LinkedHashMap<String, EMConversation>();
    }

    /**
     * @return the unread messages of all the signed-in user's conversations
     */
    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values())
            count += conversation.getUnreadMsgCount();
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener))
            messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Downloads the file (any URL that java.net.URL opens) to localPath on a background thread,
     * reporting progress in percent, then success, or an error after deleting the partial file.
     */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers, final EMCallBack callback) {
        new Thread("EMChatManager.downloadFile") {
            @Override
            public void run() {
                File file = new File(localPath);
                try {
                    URLConnection connection = new URL(remoteUrl).openConnection();
                    if (headers != null)
                        for (Map.Entry<String, String> header : headers.entrySet())
                            connection.setRequestProperty(header.getKey(), header.getValue());
                    long length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            long done = 0;
                            int lastProgress = -1;
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                done += n;
                                int progress = length > 0 ? (int) (done * 100 / length) : 0;
                                if (length > 0 && progress != lastProgress)
                                    callback.onProgress(lastProgress = progress, null);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    file.delete();
                    callback.onError(ERROR_DOWNLOAD, e.toString());
                    return;
                }
                callback.onSuccess();
            }
        }.start();
    }

    private EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> own = conversations.get(user);
        if (own == null)
            conversations.put(user, own = new LinkedHashMap<>());
        EMConversation conversation = own.get(peer);
        if (conversation == null)
            own.put(peer, conversation = new EMConversation(peer));
        return conversation;
    }
}
