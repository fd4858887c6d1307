/*
 * Turns ContactConversation items into IconMessageCell rows for a multitype RecyclerView list.
 * Each row shows the contact's avatar and nickname, a preview of the conversation's last message,
 * that message's time and the unread count. onCreateViewHolder builds a bare cell, and
 * onBindViewHolder casts the item and fills the cell through bindConversation. Tapping a row opens
 * ChatActivity for that conversation.
 */
package com.welritor.erp.chain.im.provider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.ui.message.Holder;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.im.ContactConversation;
import com.welritor.erp.chain.im.activity.ChatActivity;
import com.welritor.erp.chain.ui.cells.IconMessageCell;

import java.text.SimpleDateFormat;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class ConversationProvider extends ItemViewProvider {
    private Context context;
    /**
     * Formats message times as month-day and 24-hour time, so a message at 2:05 PM on 7 March
     * shows "03-07 14:05".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public ConversationProvider(Context context) {
        this.context = context;
    }

    protected Holder createCell(LayoutInflater inflater, ViewGroup parent) {
        IconMessageCell cell = new IconMessageCell(parent.getContext());
        // Rows fill the list's width and take their height from the cell.
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell);
    }

    protected void bindConversation(final Holder holder, final ContactConversation item) {
        IconMessageCell cell = (IconMessageCell) holder.itemView;
        // The selector background is reapplied on every bind.
        cell.setBackgroundResource(R.drawable.list_selector);

        EMMessage message = item.conversation.getLastMessage();
        EMMessage.Type type = message.getType();
        // Only text, image and voice messages get a preview. Any other type leaves the preview as
        // the empty string.
        CharSequence lastMessage = "";
        if (type == EMMessage.Type.TXT) {
            // Big-expression messages show a fixed label instead of their text, tinted across its
            // full length with the theme background color.
            if (message.getBooleanAttribute("em_is_big_expression", false)) {
                lastMessage = new SpannableString("[动态表情]");
                SpannableString spannableString = (SpannableString) lastMessage;
                spannableString.setSpan(new ForegroundColorSpan(ThemeColors.backgroundColor), 0, lastMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Plain text messages are previewed with their smiley codes rendered as images.
                lastMessage = EaseSmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage());
            }
        } else if (type == EMMessage.Type.IMAGE) {
            lastMessage = new SpannableString("[图片]");
            SpannableString spannableString = (SpannableString) lastMessage;
            spannableString.setSpan(new ForegroundColorSpan(ThemeColors.backgroundColor), 0, lastMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (type == EMMessage.Type.VOICE) {
            lastMessage = new SpannableString("[语音]");
            SpannableString spannableString = (SpannableString) lastMessage;
            spannableString.setSpan(new ForegroundColorSpan(ThemeColors.backgroundColor), 0, lastMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The unread count comes from the conversation, not from the last message.
        int unreadCount = item.conversation.getUnreadMsgCount();

        // The time shown is the last message's timestamp in milliseconds, formatted by dateFormat.
        cell.setValue(item.contact.getAvatarUrl(), item.contact.getNickname(), lastMessage, dateFormat.format(message.getMsgTime()), unreadCount);

        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Opens the chat for the item captured when this bind ran.
                ChatActivity.startChatFromTarget(context, item);
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The cast assumes this provider is registered only for ContactConversation items.
        bindConversation((Holder) holder, (ContactConversation) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createCell(inflater, parent);
    }
}
