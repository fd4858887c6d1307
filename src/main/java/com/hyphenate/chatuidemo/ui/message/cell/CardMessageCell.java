/*
 * Base for card-style chat cells. Subclasses call createMessageContentView from their init to
 * build the single CardMessageContent, then fill it through cardMessageContent in bindMessage.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.message.components.CardMessageContent;
import com.welritor.android.ui.Components.LayoutHelper;

public abstract class CardMessageCell extends ChatMessageCellForTimeSection {
    protected CardMessageContent cardMessageContent;

    public CardMessageCell(Context context) {
        super(context);
    }

    protected void createMessageContentView(Context context, LinearLayout contentBox, boolean outgoing, CardMessageContent.Delegate actionDelegate) {
        // Outgoing cards align to the right edge of the box and incoming ones to the left.
        contentBox.setGravity(outgoing ? Gravity.RIGHT : Gravity.LEFT);
        cardMessageContent = new CardMessageContent(context);
        // The delegate may be null; the send cell passes null, so its card gets no action
        // callback.
        cardMessageContent.setDelegate(actionDelegate);
        contentBox.addView(cardMessageContent, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }
}
