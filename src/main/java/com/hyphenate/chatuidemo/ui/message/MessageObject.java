/*
 * Extends the base message cell with two things: robot card data parsed from the message's
 * "robot_msg_type" and "data" attributes, and a timestamp tip computed against a neighbouring
 * message. Each constructor builds a CustomMessageData, which reads the JSON once into a cover
 * path, a map of extra fields and a SparseArray of actions keyed by id. compareMessage must run
 * before isShowDayTip, getDayTipText or isContinue carry meaning. getMultiType then routes
 * received text that has a card type to the card layout.
 */
package com.hyphenate.chatuidemo.ui.message;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.R;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.welritor.android.time.FastDateFormat;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class MessageObject extends MessageBaseObject {

    protected CustomMessageData customMessageData;
    /**
     * Set only by compareMessage and null until then; it is formatted from this message's own
     * timestamp.
     */
    private CharSequence dayTipText;

    public static final String CUSTOM_ACTION_KEY_DEFAULT_PREFIX = "@@";
    public static final String CUSTOM_ACTION_KEY_DEFAULT_WEB = "@@WEB";

    public static final int MESSAGE_ACTION_KEY_DETAIL = -1;
    /**
     * True only when compareMessage finds the neighbour in the same minute with the same
     * direction.
     */
    private boolean isContinue = false;
    private boolean isShowDayTip = false;


    public static String customMessageType(EMMessage message) {
        // A null message gives null; otherwise the result is the attribute value, or an empty
        // string when the attribute is absent.
        return message == null ? null : message.getStringAttribute("robot_msg_type", "");
    }

    public MessageObject(EMMessage emMessage) {
        super(emMessage);
        // Runs after super, so the base constructor's onInitMessageContent executes before
        // customMessageData exists.
        initCustomMessage();
    }

    public MessageObject(EMMessage emMessage, String userName, String userAvatar) {
        super(emMessage, userName, userAvatar);
        initCustomMessage();
    }

    /**
     * Returns true when the two calendars differ in year, month, day, hour or minute, meaning a
     * label is needed, and false when they fall in the same minute. Only a year difference selects
     * the pattern with the year. For example, 10:05 against 10:06 on one day gives true with the
     * month-day pattern, while 10:05 against 10:05 gives false.
     */
    private Pair<Boolean, String> generateShowTime(Calendar today, Calendar calendar) {
        if (today.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            return new Pair<>(true, "yyyy年MM月dd日 HH:mm a");
        }
        if (today.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
            return new Pair<>(true, "MM月dd日 HH:mm a");
        }
        if (today.get(Calendar.DATE) != calendar.get(Calendar.DATE)) {
            return new Pair<>(true, "MM月dd日 HH:mm a");
        }
        if (today.get(Calendar.HOUR_OF_DAY) != calendar.get(Calendar.HOUR_OF_DAY)) {
            return new Pair<>(true, "MM月dd日 HH:mm a");
        }
        int minute = calendar.get(Calendar.MINUTE);
        if (today.get(Calendar.MINUTE) != minute) {
            return new Pair<>(true, "MM月dd日 HH:mm a");
        }
        return new Pair<>(false, "MM月dd日 HH:mm a");
    }

    private void initCustomMessage() {
        customMessageData = new CustomMessageData(messageOwner);
    }

    /**
     * Returns this for chaining. Each call resets isContinue and overwrites the tip state, so
     * calling it again with another neighbour fully replaces the earlier result.
     */
    public MessageObject compareMessage(EMMessage nextEMMessage) {
        this.isContinue = false;
        // A null neighbour and a neighbour whose time is 0 are both treated as having no
        // neighbour.
        long nextTime = nextEMMessage == null ? 0 : nextEMMessage.getMsgTime();
        long msgTime = messageOwner.getMsgTime();
        final Calendar today = Calendar.getInstance();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msgTime);
        // With no neighbour, the tip is always shown, and the year appears only when the message
        // is not from the current year.
        if (nextTime == 0) {
            String format = "MM月dd日 HH:mm a";
            if (calendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
                format = "yyyy年MM月dd日 HH:mm a";
            }
            this.isShowDayTip = true;
            this.dayTipText = FastDateFormat.getInstance(format).format(msgTime);
        } else {
            Calendar nextCalendar = Calendar.getInstance();
            nextCalendar.setTimeInMillis(nextTime);
            // This message's calendar is passed as the first argument, so the comparison is
            // between the two messages, not against the current date.
            Pair<Boolean, String> showTime = generateShowTime(calendar, nextCalendar);
            boolean isShowTime = showTime.first;
            String format = showTime.second;
            if (isShowTime) {
                // When the message falls on today's date, the date is replaced by the word for
                // today, e.g. a message at 09:30 today shows as today plus 09:30.
                if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && calendar.get(Calendar.DATE) == today.get(Calendar.DATE)) {
                    format = "今天 HH:mm a";
                }
            } else {
                // nextEMMessage is non-null here, because a null neighbour gave nextTime 0 and
                // took the other branch. A same-minute message in the same direction is marked as
                // a continuation.
                if (nextEMMessage.direct() == messageOwner.direct()) {
                    this.isContinue = true;

                }
            }
            // For example, two messages a minute apart get a visible tip, and two in the same
            // minute get none.
            this.isShowDayTip = isShowTime;
            // Formats the calendar rather than msgTime; both hold the same instant.
            this.dayTipText = FastDateFormat.getInstance(format).format(calendar);
        }

        return this;

    }

    public String getCustomMessageExtend(String key) {
        // Returns null when the key was not in the parsed data.
        return customMessageData.customMessageExtend.containsKey(key) ? customMessageData.customMessageExtend.get(key) : null;
    }

    public String getCustomMessageType() {
        return customMessageData.customMessageType;
    }

    public CharSequence getDayTipText() {
        return dayTipText;
    }

    public String getDialogId() {
        return messageOwner.getMsgId();
    }

    public String getImageCoverPath() {
        return customMessageData.customMessageCoverPath;
    }

    public MessageAction getMessageAction(int actionId) {
        // Returns null when no action was stored under that id.
        return hasMessageAction(actionId) ? customMessageData.messageActions.get(actionId) : null;
    }

    public SparseArray<MessageAction> getMessageActions() {
        return customMessageData.messageActions;
    }

    public String getMessageId() {
        return messageOwner.getMsgId();
    }

    @Override
    public int getMultiType() {
        final EMMessage.Type emMessageType = getEMMessageType();
        int type = MULTITYPE_MESSAGE_NONE;
        // A received text message with a non-empty custom type renders as a card. Everything else,
        // including sent messages with a card type, falls back to the base mapping.
        if (isReceive() && emMessageType == EMMessage.Type.TXT && !TextUtils.isEmpty(getCustomMessageType())) {
            type = MULTITYPE_MESSAGE_CARD_RECEIVE;
        } else {
            type = super.getMultiType();
        }
        return type;
    }

    public Drawable getStateIcon() {
        // Loads a fresh drawable on each call and tints it with a fixed colour in SRC_ATOP mode.
        Drawable drawable = ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.ic_beenhere_grey600_18dp);
        drawable.setColorFilter(-9251470, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public CharSequence getStateText() {
        // The label is fixed and does not depend on the message's status.
        return "已读";
    }

    public boolean hasImageCover() {
        // A cover counts only when both the custom type and the cover path are non-empty.
        return !TextUtils.isEmpty(customMessageData.customMessageType) && !TextUtils.isEmpty(customMessageData.customMessageCoverPath);
    }

    public boolean hasMessageAction(int actionId) {
        // indexOfKey returns a negative value for a missing id, so any value of 0 or more means
        // present.
        return customMessageData.messageActions.indexOfKey(actionId) >= 0;
    }


    @Override
    public boolean needIgnore() {
        return false;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public boolean isShowDayTip() {
        return isShowDayTip;
    }

    public boolean needMessageState() {
        return false;
    }

    /**
     * Parses the message's custom attributes once. The object is never rebuilt, so later changes
     * to the EMMessage attributes are not reflected.
     */
    public static class CustomMessageData {
        public String customMessageType;
        public String customMessageCoverPath;
        private final HashMap<String, String> customMessageExtend = new HashMap<>();
        public final SparseArray<MessageAction> messageActions = new SparseArray<>();

        public CustomMessageData(EMMessage message) {
            customMessageType = MessageObject.customMessageType(message);
            // The "data" attribute holds JSON text; when it is empty, nothing is parsed and every
            // field keeps its default.
            final String cusData = message.getStringAttribute("data", "");
            if (!TextUtils.isEmpty(cusData)) {
                try {
                    JsonNode data = JacksonMapper.getInstance().readTree(cusData);
                    // Top-level fields are sorted by name. COVER becomes the cover path, and
                    // ACTION is parsed into actions. Any other value node is stored as text, and
                    // objects or arrays as their JSON string; for example, {"price":5,"tags":[1]}
                    // stores "5" and "[1]".
                    if (data != null && data.size() > 0) {
                        Iterator<String> keys = data.fieldNames();
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            if (TextUtils.equals(key, "COVER")) {
                                customMessageCoverPath = data.get("COVER").asText();
                            } else if (TextUtils.equals(key, "ACTION")) {
                                final JsonNode actions = data.get("ACTION");
                                // A missing or empty ACTION node leaves messageActions empty.
                                if (actions != null && actions.size() > 0) {
                                    initCustomMessageAction(data, actions);
                                }
                            } else {
                                if (data.get(key).isValueNode()) {
                                    customMessageExtend.put(key, data.get(key).asText());
                                } else {
                                    customMessageExtend.put(key, data.get(key).toString());
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // readTree fails before the loop on malformed JSON, so the cover, extend map
                    // and actions stay empty and the error is only logged.
                    FileLog.e(e);
                }
            }

        }

        private void initCustomMessageAction(JsonNode data, JsonNode actions) {
            // Counts only non-default actions, so their ids are dense from 0 in array order.
            int cid = 0;
            for (int i = 0; i < actions.size(); i++) {
                final JsonNode action = actions.get(i);
                // path() yields a missing node for an absent KEY, and asText on it gives "", so
                // key is never null.
                final String key = action.path("KEY").asText();
                MessageAction messageAction = null;
                // "@@WEB" keeps its key, while other "@@" keys have every "@@" removed, so
                // "@@SHARE" becomes "SHARE". With KEYs ["buy","@@WEB","pay"], the ids are 0, -1
                // and 1.
                if (TextUtils.equals(CUSTOM_ACTION_KEY_DEFAULT_WEB, key) || key.startsWith(CUSTOM_ACTION_KEY_DEFAULT_PREFIX)) {
                    String actionKey = TextUtils.equals(CUSTOM_ACTION_KEY_DEFAULT_WEB, key) ? key : key.replace(CUSTOM_ACTION_KEY_DEFAULT_PREFIX, "");
                    // STYLE defaults to 1 when it is absent or cannot be read as an int.
                    messageAction = new MessageAction(MESSAGE_ACTION_KEY_DETAIL, actionKey, action.path("NAME").asText(), action.path("FUNC").asText(), action.has("STYLE") ? action.get("STYLE").asInt(1) : 1);
                } else {
                    messageAction = new MessageAction(cid, action.path("KEY").asText(), action.path("NAME").asText(), action.path("FUNC").asText(), action.has("STYLE") ? action.get("STYLE").asInt(1) : 1);
                    cid++;
                }
                if (messageAction != null) {
                    // PARAMS names top-level data fields to copy onto the action.
                    initCustomMessageActonParams(messageAction, data, action.path("PARAMS").asText());
                    // Stored by id, so an action that reuses an id replaces the earlier one.
                    messageActions.put(messageAction.id, messageAction);
                }
            }
        }

        private void initCustomMessageActonParams(MessageAction messageAction, JsonNode data, String paramKeys) {
            if (!TextUtils.isEmpty(paramKeys)) {
                // Each comma-separated name is looked up in the top-level data. With PARAMS
                // "id,price" and data {"id":"7"}, the action gets id=7 and price="", so each
                // listed name is present even when data lacks it.
                String[] keys = paramKeys.split(",");
                if (keys != null && keys.length > 0) {
                    for (String key : keys) {
                        messageAction.putParam(key, data.has(key) ? data.get(key).asText("") : "");
                    }
                }
            }
        }

        public String getMessageExtend(String key) {
            return customMessageExtend.containsKey(key) ? customMessageExtend.get(key) : null;
        }

        public void putAction(int actionId, MessageAction messageAction) {
            // Replaces any action already stored under actionId.
            this.messageActions.put(actionId, messageAction);
        }
    }

    public static class MessageAction {
        /**
         * An action is local only when func is exactly this marker; a longer value that merely
         * starts with it does not count.
         */
        public static final String LOCAL_FUNC = "@@";
        public final int id;
        public final String key;
        public final String name;
        public final String func;
        public final int style;
        private final HashMap<String, String> params;

        public MessageAction(int id, String key, String name, String func) {
            this(id, key, name, func, 1);
        }

        public MessageAction(int id, String key, String name, String func, int style) {
            this.id = id;
            this.params = new HashMap<>();
            this.key = key;
            this.name = name;
            this.func = func;
            this.style = style;
        }

        public String get(String key) {
            // Returns null for a name that was never put.
            return this.params.get(key);
        }

        public HashMap<String, String> getParams() {
            // Returns the action's own map, so changes made through it change this action.
            return params;
        }

        public boolean isLocalFunc() {
            return TextUtils.equals(LOCAL_FUNC, func);
        }

        public void putParam(String key, String value) {
            this.params.put(key, value);
        }
    }
}
