/*
 * Incoming message bubble with an avatar at the top left, a bubble frame holding an optional name
 * label and the content box that cells fill, and a state view in the right-hand margin. init
 * builds all of these and starts with the state view hidden. Cells then call setAvatar,
 * setUserName and the two state methods while binding. updateAvatar hides the avatar and pulls the
 * bubble toward the left edge.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.ui.message.components.MessageStateView;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;

public class ChatBubbleForFrom extends ChatBubble {
    public CloudImageView bubbleAvatar;
    /**
     * Created only when init gets showTime true; otherwise it stays null.
     */
    private TextView bubbleName;
    private FrameLayout frameLayout;

    /**
     * Cells add their message views here; it sits inside frameLayout, so it is drawn on the bubble
     * background.
     */
    public LinearLayout bubbleContent;
    private MessageStateView stateView;

    public ChatBubbleForFrom(Context context) {
        super(context);
    }

    public ChatBubbleForFrom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBubbleForFrom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static LinearLayout.LayoutParams createRowLayoutParams() {
        return LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 2, 0, 4);
    }

    @Override
    public void init(Context context, boolean showTime, boolean fullWidth) {
        // Keeps the row at least as tall as the 40 avatar even when the content is short.
        setMinimumHeight(AndroidUtilities.dp(AVATAR_SIZE_CHAT));

        bubbleAvatar = createAvatarView(context, getResources().getDrawable(R.drawable.avatar_man1), false);
        bubbleAvatar.setScaleType(ImageView.ScaleType.MATRIX);
        addView(bubbleAvatar, LayoutHelper.createFrame(AVATAR_SIZE_CHAT, AVATAR_SIZE_CHAT, Gravity.TOP | Gravity.LEFT, 0, 6, 0, 6));

        bubbleContent = new LinearLayout(context);
        bubbleContent.setOrientation(LinearLayout.VERTICAL);

        frameLayout = new FrameLayout(context);
        frameLayout.setMinimumHeight(AndroidUtilities.dp(AVATAR_SIZE_CHAT));
        frameLayout.setBackgroundResource(R.drawable.chat_bubble_from);
        // With showTime, the name label sits at the top of the bubble and the content is pushed
        // down 8 + 16 = 24 so it starts below the label. Without it there is no label, and the
        // content is centred vertically.
        if (showTime) {
            bubbleName = new TextView(context);
            bubbleName.setTextColor(0x6a000000);
            bubbleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            bubbleName.setSingleLine(true);
            bubbleName.setEllipsize(TextUtils.TruncateAt.END);
            frameLayout.addView(bubbleName, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 8, 8, 8, 8));

            frameLayout.addView(bubbleContent, LayoutHelper.createFrame(fullWidth ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 8 + 16, 0, 0));
        } else {
            frameLayout.addView(bubbleContent, LayoutHelper.createFrame(fullWidth ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
        // The left margin of 48 leaves room for the 40-wide avatar. The right margin of 64 keeps
        // the bubble off the area where the 64-wide state view sits at the bottom right.
        addView(frameLayout, LayoutHelper.createFrame(fullWidth ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, ChatBubble.AVATAR_SIZE_GROUP, 6, CHAT_CONTENT_PADDING_RIGHT, 6));

        stateView = new MessageStateView(context);
        addView(stateView, LayoutHelper.createFrame(CHAT_CONTENT_PADDING_RIGHT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT |
                Gravity.BOTTOM));
        // Starts the state view hidden, so a message that never calls needMessageState shows no
        // state.
        needHideMessageState();
    }

    public void needHideMessageState() {
        stateView.setVisibility(View.GONE);
        // Also clears the icon and text, so state from an earlier message does not linger once the
        // view is shown again.
        stateView.setValue(null, "");
    }

    public void needMessageState(Drawable messageStateIcon, CharSequence messageStateText) {
        // Visibility changes only when needed, but the value is set on every call.
        if (stateView.getVisibility() != View.VISIBLE) {
            stateView.setVisibility(View.VISIBLE);
        }
        stateView.setValue(messageStateIcon, messageStateText);
    }

    @Override
    public void setAvatar(String uri) {
        bubbleAvatar.setImagePath(uri);
    }

    @Override
    public void setDefaultAvatar(Drawable defaultDrawable) {
        bubbleAvatar.setPlaceholderImage(defaultDrawable);
    }

    public void setUserName(CharSequence title) {
        // Does nothing when init had showTime false, since there is no label then.
        if (bubbleName != null) {
            bubbleName.setText(title);
        }
    }

    @Override
    public void updateAvatar(boolean hasAvatar) {
        bubbleAvatar.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
        LayoutParams layoutParams = (LayoutParams) frameLayout.getLayoutParams();
        // Example: with an avatar the bubble starts 48 from the left, past the 40 avatar; without
        // one it moves in to 8. The right margin of 64 stays as init set it.
        layoutParams.leftMargin = hasAvatar ? AndroidUtilities.dp(ChatBubble.AVATAR_SIZE_GROUP) : AndroidUtilities.dp(8);
        frameLayout.setLayoutParams(layoutParams);
        // Asks for a new layout so the changed margin takes effect.
        requestLayout();
    }

}
