/*
 * Lays out one chat-list row for a call record. onSetUpView builds an icon view and a text view
 * from the message and places them side by side in a horizontal row. The row is pushed to the
 * right for sent messages and to the left for received ones. The text comes from the message's
 * text body and the icon from its is_video_call attribute.
 */
package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Row of a voice or video call record: a call icon and the record's text, on the sender's side.
 */
public class ChatRowVoiceCall extends EaseChatRow {

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        Context context = getContext();
        boolean send = message.direct() == EMMessage.Direct.SEND;
        setOrientation(HORIZONTAL);
        setGravity((send ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

        ImageView iconView = new ImageView(context);
        // A message without the is_video_call attribute counts as false, so it gets the plain call
        // icon.
        iconView.setImageResource(message.getBooleanAttribute("is_video_call", false)
                ? android.R.drawable.presence_video_online : android.R.drawable.sym_action_call);
        TextView textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The cast assumes the body is a text body; any other body type throws ClassCastException
        // here.
        textView.setText(((EMTextMessageBody) message.getBody()).getMessage());

        // Swapping the order by direction keeps the icon on the outer edge: a sent row reads text
        // then icon at the right, and a received row reads icon then text at the left.
        addView(send ? textView : iconView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));
        addView(send ? iconView : textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));
    }
}
