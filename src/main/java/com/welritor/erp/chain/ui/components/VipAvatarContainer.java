/*
 * Builds a header view with an avatar on the left and, to its right, two stacked lines of white
 * and light text, each filled by its own setter.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.images.ui.CloudImageView;

/**
 * Member header for an action bar: a round avatar (the name's initial until the picture loads),
 * the name and a subtitle line below it.
 */
public class VipAvatarContainer extends FrameLayout {

    private final CloudImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView titleTextView;
    private final TextView subtitleTextView;

    public VipAvatarContainer(Context context) {
        super(context);

        avatarImageView = CloudImageView.create(context);
        // A corner radius of 21dp, half the 42dp size, makes the avatar a full circle.
        avatarImageView.setRound(AndroidUtilities.dp(21));
        addView(avatarImageView, LayoutHelper.createFrame(42, 42, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));

        titleTextView = createTextView(context, 18, 0xffffffff);
        // The title is pinned 6dp from the top and the subtitle 6dp from the bottom. Both start at
        // 62dp, 12dp past the avatar's right edge at 8 + 42 = 50dp.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 62, 6, 8, 0));

        subtitleTextView = createTextView(context, 14, 0xffd7e8f7);
        addView(subtitleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 62, 0, 8, 6));
    }

    /**
     * Shared setup for both lines: single line, end ellipsis, size in dp and the given colour.
     */
    private static TextView createTextView(Context context, int size, int color) {
        TextView textView = new TextView(context);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT);
        return textView;
    }

    public void setAvatarImageView(String name, String avatarUrl) {
        avatarDrawable.setInfo(name);
        // The one AvatarDrawable is reused. Its info is set before it becomes the placeholder, so
        // the new initial shows while avatarUrl loads.
        avatarImageView.setPlaceholderImage(avatarDrawable);
        avatarImageView.setImagePath(avatarUrl);
    }

    public void setTitleTextView(String title) {
        titleTextView.setText(title);
    }

    public void setSubtitleTextView(String subtitle) {
        subtitleTextView.setText(subtitle);
    }
}
