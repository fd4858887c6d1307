/*
 * Common base for the incoming and outgoing bubbles. It fixes the shared size constants and how
 * avatars are built, and leaves the layout to each subclass's init. init must run before the
 * avatar setters or updateAvatar.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.images.ui.CloudImageView;

public abstract class ChatBubble extends FrameLayout {
    /**
     * Avatar width and height, and the bubble's minimum height.
     */
    public static final int AVATAR_SIZE_CHAT = 40;
    /**
     * Side margin that keeps the bubble clear of a 40-wide avatar while the avatar is shown.
     */
    public static final int AVATAR_SIZE_GROUP = 48;
    /**
     * Margin on the side away from the avatar; the incoming bubble also uses it as the width of
     * its state view.
     */
    public static final int CHAT_CONTENT_PADDING_RIGHT = 64;

    public ChatBubble(Context context) {
        super(context);
    }

    public ChatBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void init(Context context, boolean showTime, boolean fullWidth);

    public abstract void setAvatar(String uri);

    public abstract void setDefaultAvatar(Drawable drawable);

    protected CloudImageView createAvatarView(Context context, Drawable defaultDrawable, boolean round) {
        CloudImageView imageView = CloudImageView.create(context, defaultDrawable);
        // Corners are rounded with a radius of AndroidUtilities.dp(24) for every avatar built
        // here.
        imageView.setRound(AndroidUtilities.dp(24));
        return imageView;
    }

    public abstract void updateAvatar(boolean hasAvatar);
}
