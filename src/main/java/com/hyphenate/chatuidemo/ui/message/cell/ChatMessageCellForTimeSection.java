/*
 * Message row with a day tip. onCreateChatContentBefore puts a hidden, centred tip label above the
 * chat content, and bindMessage either shows it with the message's day text or hides it. The card
 * and image cells build on it.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public abstract class ChatMessageCellForTimeSection extends ChatMessageCell<MessageObject> {

    /**
     * Assigned from the superclass constructor through onCreateChatContentBefore; it has no
     * initializer, so that assignment is kept.
     */
    private TextView tipView;

    public ChatMessageCellForTimeSection(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(MessageObject messageObject) {
        // The superclass binding runs first, then the tip is set for this message.
        super.bindMessage(messageObject);
        if (!messageObject.isShowDayTip()) {
            needHideTip();
        } else {
            needTip(messageObject.getDayTipText());
        }
    }

    /**
     * 在聊天内容前添加日期提示
     *
     * @param context
     */
    @Override
    protected void onCreateChatContentBefore(Context context) {
        LinearLayout contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setGravity(Gravity.CENTER_HORIZONTAL);
        // Index 0 puts the tip box first in the row, above chatContent.
        addView(contentBox, 0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(0xFF757575);
        tipView.setBackgroundResource(R.drawable.message_tip);
        tipView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(2), AndroidUtilities.dp(8), AndroidUtilities.dp(2));
        tipView.setVisibility(View.GONE);
        // Fixed height of 24 with side margins of 16; the width wraps the text.
        contentBox.addView(tipView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 24, 16, 2, 16, 2));
    }

    protected void needHideTip() {
        tipView.setVisibility(View.GONE);
        // Clearing the text means a hidden tip keeps no date from an earlier message.
        tipView.setText("");
    }


    protected void needTip(CharSequence text) {
        if (tipView.getVisibility() != View.VISIBLE) {
            tipView.setVisibility(View.VISIBLE);
        }
        tipView.setText(text);
    }

}
