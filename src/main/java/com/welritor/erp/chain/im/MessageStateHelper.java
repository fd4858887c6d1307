/*
 * A static pass-through to MessageStateManager that holds no state of its own; each method
 * forwards its arguments unchanged.
 */
package com.welritor.erp.chain.im;

import android.content.Context;

import com.hyphenate.chatuidemo.ui.message.MessageObject;

/**
 * What the chat screens and the action dispatcher use of the card-message states: which chat is
 * open, whether a message was confirmed, and what its actions do. MessageStateManager keeps them.
 */
public class MessageStateHelper {

    /**
     * Loads the stored states of chatId's messages; isConfirmed answers for this chat only.
     */
    public static void setCurrentChat(String chatId) {
        // Call this when a chat opens and before isConfirmed, so the manager has that chat's
        // states loaded.
        MessageStateManager.loadChatStates(chatId);
    }

    public static boolean isConfirmed(String chatId, String messageId) {
        return MessageStateManager.isProcessed(chatId, messageId);
    }

    /**
     * Forwards the tapped action together with the chat and message it belongs to.
     */
    public static void handleAction(Context context, MessageObject.MessageAction action, String chatId, String messageId) {
        MessageStateManager.handleAction(context, action, chatId, messageId);
    }

    /**
     * The action's URL with [TOKEN] and its [PARAM] placeholders filled in, or null without one.
     */
    public static String buildActionUrl(MessageObject.MessageAction action) {
        return MessageStateManager.buildActionUrl(action);
    }
}
