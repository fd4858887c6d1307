/*
 * Immutable IEvent carrying only the chatId whose message state it reports as changed.
 */
package com.hyphenate.chatuidemo.event;

import com.welritor.android.rx.xrxbus.IEvent;

public class MessageStateChangedEvent implements IEvent {
    public final String chatId;

    public MessageStateChangedEvent(String chatId) {
        this.chatId = chatId;
    }
}
