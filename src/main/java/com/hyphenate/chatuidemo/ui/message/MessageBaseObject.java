/*
 * Wraps one EMMessage as a multi-type list cell. It exposes direction, status and ids from the
 * message, picks a layout constant from direction and body type, and prepares the displayed text
 * once at construction. The type constants are numbered by a shared counter when the class
 * initialises. Subclasses build on this through getMultiType and onInitMessageContent; the latter
 * runs inside the constructor.
 */
package com.hyphenate.chatuidemo.ui.message;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.welritor.android.ApplicationLoader;

import me.drakeet.multitype.v2.Cell;

public class MessageBaseObject extends Cell {

    protected static int totalMultiTypes = 0;
    /**
     * Each constant reads the counter and then bumps it, so values follow declaration order: NONE
     * 0, TEXT_RECEIVE 1, TEXT_SEND 2, IMAGE_RECEIVE 3, IMAGE_SEND 4, CARD_RECEIVE 5, VOICE_SEND 6,
     * VOICE_RECEIVE 7. Inserting or moving a line renumbers everything after it.
     */
    public static final int MULTITYPE_MESSAGE_NONE = totalMultiTypes++;
    public static final int MULTITYPE_MESSAGE_TEXT_RECEIVE = totalMultiTypes++;

    public static final int MULTITYPE_MESSAGE_TEXT_SEND = totalMultiTypes++;

    public static final int MULTITYPE_MESSAGE_IMAGE_RECEIVE = totalMultiTypes++;

    public static final int MULTITYPE_MESSAGE_IMAGE_SEND = totalMultiTypes++;

    public static final int MULTITYPE_MESSAGE_CARD_RECEIVE = totalMultiTypes++;

    public static final int MULTITYPE_MESSAGE_VOICE_SEND = totalMultiTypes++;
    public static final int MULTITYPE_MESSAGE_VOICE_RECEIVE = totalMultiTypes++;

    private int textMultiType;

    public final EMMessage messageOwner;
    protected CharSequence messageContent;

    public String userName;
    public String userAvatar;


    public MessageBaseObject(EMMessage emMessage) {
        this(emMessage, "", "");
    }

    /**
     * Name and avatar are stored before onInitMessageContent runs, so an override may read them.
     * Fields declared in a subclass are not yet initialised at that point.
     */
    public MessageBaseObject(EMMessage emMessage, String userName, String userAvatar) {
        this.messageOwner = emMessage;
        this.userAvatar = userAvatar;
        this.userName = userName;
        onInitMessageContent();
    }

    public String getChatId() {
        // Returns the sender id, whatever the message's direction.
        return messageOwner.getFrom();
    }

    public EMMessage.Type getEMMessageType() {
        return messageOwner.getType();
    }

    public String getKey() {
        // Joins sender and message id with '#'; for example, sender "u1" and id "m9" give "u1#m9".
        return String.format("%s#%s", messageOwner.getFrom(), messageOwner.getMsgId());
    }

    public CharSequence getMessageContent() {
        return messageContent;
    }

    @Override
    public int getMultiType() {
        // The choice is made by direction first, then body type. IMAGE and VOICE get their own
        // constants, and every other type, TXT included, maps to the text constant for that
        // direction. Any direction other than SEND counts as receive.
        int type = MULTITYPE_MESSAGE_NONE;
        if (messageOwner.direct() == EMMessage.Direct.SEND) {
            switch (messageOwner.getType()) {
                case TXT:
                    if (messageOwner.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, false)) {
                        type = MULTITYPE_MESSAGE_TEXT_SEND;
                    } else {
                        type = MULTITYPE_MESSAGE_TEXT_SEND;
                    }
                    break;
                case IMAGE:
                    type = MULTITYPE_MESSAGE_IMAGE_SEND;
                    break;
                case VOICE:
                    type = MULTITYPE_MESSAGE_VOICE_SEND;
                    break;
                default:
                    type = MULTITYPE_MESSAGE_TEXT_SEND;
                    break;
            }
        } else {
            switch (messageOwner.getType()) {
                case TXT:
                    if (messageOwner.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, false)) {
                        type = MULTITYPE_MESSAGE_TEXT_RECEIVE;
                    } else {
                        type = MULTITYPE_MESSAGE_TEXT_RECEIVE;
                    }
                    break;
                case IMAGE:
                    type = MULTITYPE_MESSAGE_IMAGE_RECEIVE;
                    break;
                case VOICE:
                    type = MULTITYPE_MESSAGE_VOICE_RECEIVE;
                    break;
                default:
                    type = MULTITYPE_MESSAGE_TEXT_RECEIVE;
                    break;
            }
        }

        return type;
    }

    public boolean isOut() {
        return messageOwner.direct() == EMMessage.Direct.SEND;
    }

    public boolean isReceive() {
        return messageOwner.direct() != EMMessage.Direct.SEND;
    }

    public boolean needIgnore() {
        return false;
    }

    public boolean isSendError() {
        // Only FAIL counts as a send error; INPROGRESS is reported separately by isSending.
        return messageOwner.status() == EMMessage.Status.FAIL;
    }

    public boolean isSending() {
        return messageOwner.status() == EMMessage.Status.INPROGRESS;
    }

    public boolean isUnread() {
        return messageOwner.isUnread();
    }

    protected void onInitMessageContent() {
        // The TXT check guards the cast to EMTextMessageBody. Plain text goes through the smiley
        // converter, while images, voice, other types and big-expression texts all get the same
        // fixed placeholder.
        if (getEMMessageType() == EMMessage.Type.TXT && !messageOwner.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, false)) {
            messageContent = EaseSmileUtils.getSmiledText(ApplicationLoader.applicationContext, ((EMTextMessageBody) messageOwner.getBody()).getMessage());
        } else {
            messageContent = "暂时不支持此类消息的查看";
        }

    }

    public void setAcked(boolean ack) {
        messageOwner.setAcked(ack);
    }

    public MessageBaseObject testMultiType(int multiType) {
        // Stores the value and returns this, so the call can be chained onto construction.
        this.textMultiType = multiType;
        return this;
    }
}
