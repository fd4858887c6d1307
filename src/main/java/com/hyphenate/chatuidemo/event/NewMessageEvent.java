/*
 * Immutable IEvent that wraps one EMMessage together with an isCmd flag.
 */
package com.hyphenate.chatuidemo.event;

import com.hyphenate.chat.EMMessage;
import com.welritor.android.rx.xrxbus.IEvent;

public class NewMessageEvent implements IEvent {
    public final EMMessage emMessage;
    public final boolean isCmd;

    /**
     * Shorthand for ordinary messages; it leaves isCmd false.
     */
    public NewMessageEvent(EMMessage emMessage) {
        this(emMessage, false);
    }

    public NewMessageEvent(EMMessage emMessage, boolean isCmd) {
        this.emMessage = emMessage;
        this.isCmd = isCmd;
    }
}
