/*
 * Shared base for text message rows. A subclass's init calls createMessageContentView to place a
 * link-aware TextView in its bubble, and bindMessage later writes the message content into it.
 * messageTextView is null until that call, so bindMessage relies on createMessageContentView
 * having already run.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.android.ui.Components.LayoutHelper;

public abstract class TextMessageCell extends ChatMessageCellForTimeSection {

    protected TextView messageTextView;

    public TextMessageCell(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject message) {
        super.bindMessage(message);
        messageTextView.setText(message.getMessageContent());
    }

    protected void createMessageContentView(Context context, LinearLayout parent, boolean isUser) {
        parent.setGravity(isUser?Gravity.RIGHT:Gravity.LEFT);

        messageTextView = new TextView(context);

        // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
        // message text tappable.
        messageTextView.setAutoLinkMask(Linkify.ALL);
        messageTextView.setGravity(isUser?Gravity.RIGHT:Gravity.LEFT);
        messageTextView.setTextColor(0xff212121);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setGravity(Gravity.CENTER_VERTICAL);

        // The text view is wrap-content in both directions inside the bubble's parent layout.
        parent.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER, 8, 8, 8, 8));
    }
}
