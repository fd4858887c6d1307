/*
 * Message wrapper that gives O2O custom messages a confirmed state. needMessageState asks
 * MessageStateHelper whether the message's chat id and message id are confirmed, and both the
 * state text and needIgnore follow that answer.
 */
package com.welritor.erp.chain.im;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.message.MessageObject;

public class O2OMessageObject extends MessageObject {
    public O2OMessageObject(EMMessage message) {
        super(message);
    }

    @Override
    public CharSequence getStateText() {
        String stateText;
        String customMessageType = getCustomMessageType();
        boolean isO2O = TextUtils.equals("O2O", customMessageType);
        if (isO2O && needMessageState()) {
            // Only a confirmed O2O message shows 已确认; unconfirmed O2O messages and all other types
            // show 已读.
            stateText = "已确认";
        } else {
            stateText = "已读";
        }
        return stateText;
    }

    @Override
    public boolean needIgnore() {
        // True exactly for confirmed O2O messages.
        return needMessageState();
    }

    @Override
    public boolean needMessageState() {
        boolean has;
        String customMessageType = getCustomMessageType();
        boolean isO2O = TextUtils.equals("O2O", customMessageType);
        if (isO2O) {
            String chatId = getChatId();
            String messageId = getMessageId();
            has = MessageStateHelper.isConfirmed(chatId, messageId);
        } else {
            has = false;
        }
        return has;
    }
}
