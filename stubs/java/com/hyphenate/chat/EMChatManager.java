// Stand-in for the Hyphenate IM SDK (not served): in-memory conversations. Sending stores the message in its
// conversation as sent (status SUCCESS); deliverMessage (a test's call) stands for a message from the server.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /**
     * deleteMessages is ignored: the conversation and all its messages are simply dropped from
     * memory.
     */
    public void deleteConversation(String id, boolean deleteMessages) {
        conversations.remove(id);
    }

    void clear() {
        conversations.clear();
    }

    private static String conversationIdOf(EMMessage message) {
        return message.direct() == EMMessage.Direct.RECEIVE && message.getChatType() == EMMessage.ChatType.Chat
                ? message.getFrom() : message.getTo();
    }

    /**
     * Sending succeeds at once on the caller's thread and never calls onError, whereas the
     * Hyphenate SDK sends in the background and reports the outcome later.
     */
    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        getConversation(conversationIdOf(message), null, true).add(message);
        message.setStatus(EMMessage.Status.SUCCESS);
        if (message.statusCallback != null) {
            message.statusCallback.onSuccess();
        }
    }

    /** Stands for a message arriving from the server: kept unread in its conversation (commands are not kept), then given to the listeners. */
    public void deliverMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        List<EMMessage> messages = Collections.singletonList(message);
        if (message.getType() == EMMessage.Type.CMD) {
            for (EMMessageListener listener : listeners) {
                listener.onCmdMessageReceived(messages);
            }
            return;
        }
        getConversation(conversationIdOf(message), null, true).add(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only marks the message acked in memory; no read receipt goes to a server, as it does in the
     * Hyphenate SDK.
     */
    public void ackMessageRead(String from, String msgId) throws HyphenateException {
        EMConversation conversation = conversations.get(from);
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId, false);
        if (message == null) {
            throw new HyphenateException("message " + msgId + " not found");
        }
        message.acked = true;
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.listened = true;
    }

    /** No server holds the files: a thumbnail that is not on this device can't be had. */
    public void downloadThumbnail(EMMessage message) {
    }

    /** No server holds the files: an attachment that is not on this device can't be had. */
    public void downloadAttachment(EMMessage message) {
    }
}
