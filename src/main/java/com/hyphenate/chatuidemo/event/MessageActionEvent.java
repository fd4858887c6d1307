/*
 * Immutable IEvent that pairs a message id with one MessageObject.MessageAction, so listeners can
 * tell which action applies to which message.
 */
package com.hyphenate.chatuidemo.event;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.android.rx.xrxbus.IEvent;

public class MessageActionEvent implements IEvent {

    public final String messageId;
    public final MessageObject.MessageAction action;

    public MessageActionEvent(String messageId, MessageObject.MessageAction action) {
        this.messageId = messageId;
        this.action = action;
    }
}
