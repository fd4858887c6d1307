/*
 * Tracks a per-message "processed" state for chat messages and runs the actions those messages
 * carry. States are stored in the database, while a static cache holds only the rows of the chat
 * named by currentChatId. loadChatStates must run when a chat opens so that getCachedState and
 * isProcessed can see its rows. Local actions are marked processed through updateState, which
 * writes the row, refreshes the cache for the current chat and posts a MessageStateChangedEvent so
 * views can redraw.
 */
package com.welritor.erp.chain.im;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chatuidemo.event.MessageStateChangedEvent;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.erp.chain.action.ActionDispatcher;
import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.chain.action.ExtendedMessageAction;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.ChatMessageStateDao;
import com.welritor.erp.chain.db.entity.ChatMessageStateEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.web.WebActivityLauncher;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageStateManager {

    /**
     * Chat whose states fill stateCache; null until the first loadChatStates call.
     */
    private static String currentChatId;// 当前对话ID
    /**
     * Keys come from ChatMessageStateEntity.createKey(chatId, messageId), so there is one entry
     * per message of the current chat.
     */
    private static final HashMap<String, ChatMessageStateEntity> stateCache = new HashMap<>();// 处理缓存

    public static ChatMessageStateEntity getCachedState(String convId, String messageId) {
        ChatMessageStateEntity chatMessageStateEntity = null;
        // A message from any other chat returns null even if a row is stored, because the cache
        // holds only the current chat.
        if (TextUtils.equals(currentChatId, convId)) {
            final String msgKey = ChatMessageStateEntity.createKey(convId, messageId);
            if (stateCache.containsKey(msgKey)) {
                chatMessageStateEntity = stateCache.get(msgKey);
            }
        }
        return chatMessageStateEntity;
    }

    /**
     * Fills a URL template: [TOKEN] becomes the current token, then each [key] becomes its
     * parameter value. Example: "a/[TOKEN]/[ID]" with token "t" and ID "42" gives "a/t/42".
     * Placeholders with no matching parameter stay as written. Returns null for a null action or
     * an empty template.
     */
    public static final <A extends MessageObject.MessageAction> String buildActionUrl(A action) {
        if (action != null) {
            final String preUrl = action.func;
            if (!TextUtils.isEmpty(preUrl)) {
                String url = preUrl.replace("[TOKEN]", AppFacadeToken.getInstance().getToken());
                HashMap<String, String> params = action.getParams();
                if (params != null && params.size() > 0) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        url = url.replace(String.format("[%s]", entry.getKey()), entry.getValue());
                    }
                }
                return url;
            }
        }
        return null;
    }

    /**
     * Both local actions record state 1 before leaving the screen, so the message shows as
     * processed on return. Non-local actions with these keys do nothing, and web actions change no
     * state.
     */
    public static void handleAction(Context context, MessageObject.MessageAction action, String convId, String messageId) {
        if (action != null) {
            if (TextUtils.equals("OPEN_MEMBER_INFO", action.key)) {
                if (action.isLocalFunc()) {
                    MessageStateManager.updateState(convId, messageId, 1);
                    ActivityNavigator.openCustomerVipSearchFromPrimary(context, action.get("NUMBER"));
                }

            } else if (TextUtils.equals("CONFIRM_ORDER_RECEIVE", action.key)) {
                if (action.isLocalFunc()) {
                    MessageStateManager.updateState(convId, messageId, 1);
                    AppModuleManager.getInstance().removeReminder(action.get("ORDERID"));
                }

            } else if (TextUtils.equals("@@WEB", action.key) || TextUtils.equals("WEB", action.key)) {
                final String url = MessageStateManager.buildActionUrl(action);
                if (!TextUtils.isEmpty(url)) {
                    WebActivityLauncher.startWebActivity(context, url, action.name, null);
                }
            } else {
                // Any other key goes to the dispatcher as a copy, and a toast reports when no
                // handler claimed it.
                final ExtendedMessageAction extendedMessageAction = ExtendedMessageAction.copyOf(action);
                final boolean isPresent = ActionDispatcher.dispatch(context, extendedMessageAction);
                if (!isPresent) {
                    ToastCell.show(context, "未能找到响应此功能的配置！");
                }
            }
        }
    }

    public static void loadChatStates(String cid) {
        // Reloads only when the chat changes, so repeated calls for the same chat skip the query;
        // later changes reach the cache through updateState.
        if (MessageStateManager.currentChatId == null || !TextUtils.equals(MessageStateManager.currentChatId, cid)) {
            MessageStateManager.currentChatId = cid;
            final List<ChatMessageStateEntity> listUnit = MessagesStorage.getInstance().openReadableDb().getChatMessageStateDao()
                    .queryBuilder()
                    .where(ChatMessageStateDao.Properties.ChatId.eq(cid))
                    .list();
            // Cleared before filling so no state from the previous chat survives.
            stateCache.clear();
            if (listUnit != null && listUnit.size() > 0) {
                for (ChatMessageStateEntity entity : listUnit) {
                    stateCache.put(entity.getKey(), entity);
                }
            }
            RxBus.getDefault().post(new MessageStateChangedEvent(cid));
        }
    }

    /**
     * Reads the stored row first so that an existing message keeps its key and is overwritten by
     * insertOrReplace instead of duplicated. The cache is updated only for the current chat, but
     * the event is posted for any chat.
     */
    public static void updateState(String convId, String messageId, int state) {
        ChatMessageStateEntity unit = MessageStateManager.queryState(convId, messageId);
        if (unit == null) {
            unit = new ChatMessageStateEntity();
            unit.setChatId(convId);
            unit.setKey(ChatMessageStateEntity.createKey(convId, messageId));
        }
        unit.setState(state);
        MessagesStorage.getInstance().openWritableDb().getChatMessageStateDao().insertOrReplace(unit);
        if (TextUtils.equals(currentChatId, convId)) {
            stateCache.put(unit.getKey(), unit);
        }
        RxBus.getDefault().post(new MessageStateChangedEvent(convId));
    }

    /**
     * Reads only the cache, so the result is false for a chat that is not current; state 1 means
     * processed.
     */
    public static boolean isProcessed(String convId, String messageId) {
        ChatMessageStateEntity unit = MessageStateManager.getCachedState(convId, messageId);
        return unit != null ? unit.getState() == 1 : false;
    }

    /**
     * Matches both the chat id and the composite key and takes at most one row; null when the
     * message has no stored state.
     */
    private static ChatMessageStateEntity queryState(String convId, String messageId) {
        return MessagesStorage.getInstance().openReadableDb().getChatMessageStateDao()
                .queryBuilder()
                .where(ChatMessageStateDao.Properties.ChatId.eq(convId))
                .where(ChatMessageStateDao.Properties.Key.eq(ChatMessageStateEntity.createKey(convId, messageId)))
                .limit(1)
                .unique();
    }

}
