/*
 * Fixed-height button for an attach menu entry, with an icon at the top and a one-line name at the
 * bottom, filled from a ChatAttachMenu by setValue. Every constructor runs the same init, so the
 * view is built the same way whether it is created in code or inflated.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.hyphenate.chatuidemo.db.entity.ChatAttachMenu;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;

public class ChatAttachButton extends FrameLayout {
    private CloudImageView iconImageView;
    private TextView nameTextView;

    public ChatAttachButton(Context context) {
        super(context);
        init(context);
    }

    public ChatAttachButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatAttachButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        iconImageView = CloudImageView.create(context);
        // CENTER scaling draws the icon at its own size inside the 64 box instead of stretching
        // it.
        iconImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        addView(iconImageView, LayoutHelper.createFrame(64, 64, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 8, 8, 8, 0));
        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xFF757575);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameTextView.setSingleLine(true);
        // Long names stay on one line and end in an ellipsis, so the text never needs more than
        // one line of the fixed height.
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.CENTER);
        nameTextView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(2), AndroidUtilities.dp(4), AndroidUtilities.dp(2));
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 8, 0, 8, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced. Whatever the parent offers, it becomes exactly
        // AndroidUtilities.dp(96), while the width spec passes through unchanged. Within that
        // height the icon runs from 8 to 72 from the top, and the name is pinned 8 above the
        // bottom.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(96), MeasureSpec.EXACTLY));
    }


    /**
     * value must not be null. Each icon field is optional: -1 for a resource id, or an empty or
     * null path, means that field is skipped. The view then keeps whatever an earlier setValue set
     * for it.
     */
    public void setValue(ChatAttachMenu value) {
        nameTextView.setText(value.name);

        if (value.iconBgResId != -1) {
            iconImageView.setBackgroundResource(value.iconBgResId);
        }
        if (value.iconResId != -1) {
            // The resource drawable becomes the placeholder, while iconPath below sets the actual
            // image path.
            iconImageView.setPlaceholderImage(getResources().getDrawable(value.iconResId));
        }
        if (!TextUtils.isEmpty(value.iconPath)) {
            iconImageView.setImagePath(value.iconPath);
        }
    }

}
