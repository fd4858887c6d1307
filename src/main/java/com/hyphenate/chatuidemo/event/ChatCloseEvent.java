/*
 * Immutable IEvent payload naming the chat it concerns by its chatId.
 */
package com.hyphenate.chatuidemo.event;

import com.welritor.android.rx.xrxbus.IEvent;

public class ChatCloseEvent implements IEvent {
    public final String chatId;

    public ChatCloseEvent(String chatId) {
        this.chatId = chatId;
    }
}
