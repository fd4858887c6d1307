/*
 * Shows one subscribed column as a 64dp row: a round avatar on the left, the name at the top, and
 * the description and an unread badge at the bottom. setValue binds a SubscribeColumnEntity, and
 * the divider flag it sets feeds both onMeasure and onDraw.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.SubscribeColumnEntity;
import com.welritor.images.ui.CloudImageView;

public class SubscribeColumnCell extends FrameLayout {

    /**
     * Shared by all instances: the constructor of the first cell creates it.
     */
    private static Paint paint;
    private CloudImageView avatarImageView;
    private TextView nameTextView;
    private TextView descTextView;
    private TextView timeTextView;
    private TextView unreadView;


    private boolean needDivider;
    private AvatarDrawable avatarDrawable;

    public SubscribeColumnCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        // Filled from the name in setValue and used as the avatar's placeholder image.
        avatarDrawable = new AvatarDrawable();

        avatarImageView = CloudImageView.create(context);
        avatarImageView.setRound(AndroidUtilities.dp(26));
        addView(avatarImageView, LayoutHelper.createFrame(50, 50, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));

        FrameLayout textLayout = new FrameLayout(context);
        // A left margin of 64dp puts the text column to the right of the avatar.
        addView(textLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 64, 8, 10, 8));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 96dp right margin keeps the name clear of the 96dp-wide time view in the top right
        // corner.
        textLayout.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 8, 0, 96, 0));

        descTextView = new TextView(context);
        descTextView.setTextColor(0xff8f8f8f);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        descTextView.setSingleLine(true);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 56dp right margin leaves room for the unread badge at the bottom right.
        textLayout.addView(descTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 8, 0, 56, 0));

        timeTextView = new TextView(context);
        timeTextView.setTextColor(0xff999999);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timeTextView.setSingleLine(true);
        timeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        textLayout.addView(timeTextView, LayoutHelper.createFrame(96, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));

        unreadView = new TextView(context);
        // Hidden until setValue finds a positive unread count.
        unreadView.setVisibility(View.INVISIBLE);
        unreadView.setBackgroundResource(R.drawable.dialogs_badge);
        unreadView.setTextColor(0xffffffff);
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        unreadView.setSingleLine(true);
        unreadView.setGravity(Gravity.CENTER);
        textLayout.addView(unreadView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 8, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line starts at 64dp, so it runs under the text column and not under the avatar.
            canvas.drawLine(AndroidUtilities.dp(64), getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The extra pixel holds the divider below the 64dp content: if dp(64) is 128 px, the
        // height is 129 and onDraw puts the line at y = 128.
        int height = AndroidUtilities.dp(64) + (needDivider ? 1 : 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setValue(SubscribeColumnEntity entity, boolean divider) {
        String name = entity.name;
        String desc = entity.desc;
        String coverURL = entity.coverURL;
        avatarDrawable.setInfo(name);
        // The placeholder is set before the image path, so the view has the name-based drawable to
        // show in place of the cover.
        avatarImageView.setPlaceholderImage(avatarDrawable);
        avatarImageView.setImagePath(coverURL);
        nameTextView.setText(name);
        descTextView.setText(desc);
        // Only a positive count gives a string, while 0 or a negative count gives null, which
        // TextUtils.isEmpty treats as empty and so hides the badge. For example, 5 shows "5" and 0
        // hides the badge.
        String readCount = entity.unreadCount > 0 ? String.valueOf(entity.unreadCount) : null;
        if (!TextUtils.isEmpty(readCount)) {
            unreadView.setText(readCount);
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.INVISIBLE);
        }

        needDivider = divider;
        // ViewGroups skip onDraw by default, so drawing is enabled only with a divider, and
        // onMeasure reads the same flag on its next pass.
        setWillNotDraw(!divider);
    }
}
