/*
 * Outgoing message bubble, the mirror of the incoming one, with an avatar at the top right and a
 * bubble frame whose content box cells fill. It has no name label and no state view. init must run
 * before setAvatar, setDefaultAvatar or updateAvatar, which use the views it creates. updateAvatar
 * hides the avatar and lets the bubble move toward the right edge.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.R;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.images.ui.CloudImageView;

public class ChatBubbleForTo extends ChatBubble {
    public CloudImageView bubbleAvatar;
    public LinearLayout bubbleContent;
    private FrameLayout frameLayout;

    public ChatBubbleForTo(Context context) {
        super(context);
    }

    public ChatBubbleForTo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBubbleForTo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static LinearLayout.LayoutParams createRowLayoutParams() {
        return LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 8, 4);
    }

    @Override
    public void init(Context context, boolean showTime, boolean fullWidth) {
        setMinimumHeight(AndroidUtilities.dp(AVATAR_SIZE_CHAT));

        // The default avatar is drawn from a fixed one-character label on a blue background and
        // passed to the avatar view as its default drawable.
        AvatarDrawable defaultDrawable = new AvatarDrawable();
        defaultDrawable.setSmallStyle(true);
        defaultDrawable.setInfo(0, "我");
        defaultDrawable.setColor(getResources().getColor(R.color.md_blue_500));
        bubbleAvatar = createAvatarView(context, defaultDrawable, true);
        addView(bubbleAvatar, LayoutHelper.createFrame(AVATAR_SIZE_CHAT, AVATAR_SIZE_CHAT, Gravity.TOP | Gravity.RIGHT, 0, 6, 0, 6));


        frameLayout = new FrameLayout(context);
        frameLayout.setMinimumHeight(AndroidUtilities.dp(AVATAR_SIZE_CHAT));
        frameLayout.setBackgroundResource(R.drawable.chat_bubble_to);
        // Mirrors the incoming bubble's margins: 64 on the left, away from the avatar, and 48 on
        // the right to clear the 40-wide avatar.
        addView(frameLayout, LayoutHelper.createFrame(fullWidth ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT, CHAT_CONTENT_PADDING_RIGHT, 6, AVATAR_SIZE_GROUP, 6));

        bubbleContent = new LinearLayout(context);
        bubbleContent.setOrientation(LinearLayout.VERTICAL);
        // The content box also has the 40 minimum height, so a short message still fills the
        // frame's height.
        bubbleContent.setMinimumHeight(AndroidUtilities.dp(AVATAR_SIZE_CHAT));
        // Centred vertically in the frame and, when fullWidth is true, stretched across it.
        frameLayout.addView(bubbleContent, LayoutHelper.createFrame(fullWidth ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

    }


    @Override
    public void setAvatar(String uri) {
        bubbleAvatar.setImagePath(uri);
    }

    @Override
    public void setDefaultAvatar(Drawable drawable) {
        bubbleAvatar.setPlaceholderImage(drawable);
    }


    @Override
    public void updateAvatar(boolean hasAvatar) {
        bubbleAvatar.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
        LayoutParams layoutParams = (LayoutParams) frameLayout.getLayoutParams();
        // Example: with an avatar the bubble ends 48 from the right edge; without one it moves out
        // to 8. Only rightMargin changes.
        layoutParams.rightMargin = hasAvatar ? AndroidUtilities.dp(ChatBubble.AVATAR_SIZE_GROUP) : AndroidUtilities.dp(8);
        frameLayout.setLayoutParams(layoutParams);
        requestLayout();
    }
}
