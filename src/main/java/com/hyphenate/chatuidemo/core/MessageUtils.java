/*
 * Wraps a message id and an action into an event and posts it on the default RxBus.
 */
package com.hyphenate.chatuidemo.core;

import com.hyphenate.chatuidemo.event.MessageActionEvent;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.android.rx.xrxbus.RxBus;

public class MessageUtils {
    public static void postMessageAction(MessageObject messageObject, MessageObject.MessageAction action) {
        RxBus.getDefault().post(new MessageActionEvent(messageObject.getMessageId(), action));
    }
}
