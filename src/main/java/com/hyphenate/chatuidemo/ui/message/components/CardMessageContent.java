/*
 * Vertical card body for a chat message: an optional cover image, the message text, a row of up to
 * two action buttons, a divider and a trailing "more" row. setValue binds a MessageObject to these
 * views and wires click listeners, and each click is forwarded to the Delegate as an action index:
 * 0, 1, or -1 for the more row. Every constructor runs initView, so the child views exist before
 * setValue can be called. setDelegate may be called at any time because the delegate is read only
 * when a click happens.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.MessageCell;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;

public class CardMessageContent extends LinearLayout {


    private CloudImageView cloudImageView;
    private TextView messageView;

    private CardMessageMoreView moreView;
    private CardMessageButton messageButton1;
    private CardMessageButton messageButton2;

    /**
     * Receives the index of the pressed action: 0 or 1 for the two buttons, -1 for the more row.
     */
    public interface Delegate {
        void onMessageActionPressed(int index);
    }

    private Delegate delegate;

    public CardMessageContent(Context context) {
        super(context);
        initView(context);
    }

    public CardMessageContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardMessageContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Forwards a click to the delegate; clicks that arrive while no delegate is set are dropped.
     */
    private void onMessageActionPressed(int index) {
        if (delegate != null) {
            delegate.onMessageActionPressed(index);
        }
    }

    /**
     * Shows the button with the action's name; style 1 gets the primary look and any other style
     * value the normal look.
     */
    private void setupActionButton(CardMessageButton button, MessageObject.MessageAction messageAction) {
        button.setVisibility(VISIBLE);
        button.setText(messageAction.name);
        if (messageAction.style == 1) {
            button.setPrimaryAction();
        } else {
            button.setNormalAction();
        }
    }

    public void initView(Context context) {
        setOrientation(VERTICAL);

        cloudImageView = CloudImageView.create(context);
        cloudImageView.setRound(AndroidUtilities.dp(2));
        cloudImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        addView(cloudImageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 120,
                Gravity.TOP, 8, 8, 8, 8));

        messageView = new TextView(context);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setTextColor(0xFF212121);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MessageCell.getMessageTextSize());
        addView(messageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                8, 8, 8, 16));

        // Horizontal row holding the two action buttons; both have width 0 and weight 1, so they
        // split the row's width equally after padding and margin.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        {
            // Added first, so messageButton2 (action index 1) sits on the left, and its right
            // margin separates it from messageButton1 (action index 0) on the right.
            messageButton2 = new CardMessageButton(context);
            linearLayout.addView(messageButton2, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 0, 0, 16, 0));
        }

        {
            messageButton1 = new CardMessageButton(context);
            linearLayout.addView(messageButton1, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        }

        Divider divider = new Divider(context);
        addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));

        {
            moreView = new CardMessageMoreView(context);
            addView(moreView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }

    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Rebinds every child from the message; each call resets button visibility and all listeners
     * before setting them again, so binding the same view to a different message leaves nothing
     * from the previous one.
     */
    public void setValue(MessageObject messageObject) {
        // Without a cover the image view is GONE, so it takes no space and the text moves to the
        // top.
        if (messageObject.hasImageCover()) {
            cloudImageView.setImagePath(messageObject.getImageCoverPath());
            cloudImageView.setVisibility(VISIBLE);
        } else {
            cloudImageView.setVisibility(GONE);
        }
        messageView.setText(messageObject.getMessageContent());

        moreView.setOnClickListener(null);

        // Both buttons start hidden and without listeners, and only actions the message reports
        // bring their button back; with only action 0, the GONE left button is skipped by the
        // layout and messageButton1 spans the whole row.
        messageButton1.setVisibility(GONE);
        messageButton1.setOnClickListener(null);
        messageButton2.setVisibility(GONE);
        messageButton2.setOnClickListener(null);
        if (messageObject.hasMessageAction(0)) {
            setupActionButton(messageButton1, messageObject.getMessageAction(0));
            messageButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMessageActionPressed(0);
                }
            });
        }

        if (messageObject.hasMessageAction(1)) {
            setupActionButton(messageButton2, messageObject.getMessageAction(1));
            messageButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMessageActionPressed(1);
                }
            });
        }

        // The more row stays visible either way; it only forwards clicks for messages that report
        // action -1.
        if (messageObject.hasMessageAction(-1)) {
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMessageActionPressed(-1);
                }
            });
        }

    }

}
