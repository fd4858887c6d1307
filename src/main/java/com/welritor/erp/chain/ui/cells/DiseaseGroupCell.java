/*
 * A group row with a round avatar on the left and a single-line name after it. The row is fixed at
 * 56dp, plus one pixel when a bottom divider is shown. One setValue sets the text, the divider
 * inset and the divider flag. The other loads an initials-style avatar drawable, then calls the
 * first with an inset of zero. The divider paint is static, created by the first instance and
 * shared by every later one.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.Image.BackupImageView;
import com.welritor.erp.chain.R;

public class DiseaseGroupCell extends FrameLayout {

    private BackupImageView avatarImageView;
    private TextView nameView;
    private AvatarDrawable avatarDrawable;
    /**
     * Shared by all instances; only the first constructor call creates and configures it.
     */
    private static Paint paint;

    private boolean needDivider = false;
    /**
     * Divider inset in dp, applied at both ends; zero spans the full width.
     */
    private int dividerPadding = 0;

    public DiseaseGroupCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xfff0f0f0);
            paint.setStrokeWidth(1);
        }

        avatarImageView = new BackupImageView(context);
        // The 18dp radius is half of the 36dp frame, which makes the avatar a circle.
        avatarImageView.setRoundRadius(AndroidUtilities.dp(18));
        avatarImageView.setBackgroundResource(R.drawable.rm_round_grey);
        avatarImageView.setSize(AndroidUtilities.dp(30), AndroidUtilities.dp(30));
        avatarImageView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY));
        addView(avatarImageView, LayoutHelper.createFrame(36, 36, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        avatarDrawable = new AvatarDrawable();

        nameView = new TextView(context);
        nameView.setTextColor(0xde000000);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 68, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(dividerPadding), getHeight() - 1, getWidth() - AndroidUtilities.dp(dividerPadding), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(56);
        // The extra pixel makes room for the divider below the 56dp of content; at density 2 the
        // row is 113 px and the line is drawn at y=112.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(String name, int padding, boolean divider) {
        nameView.setText(name);
        dividerPadding = padding;
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setValue(String name, String url, boolean divider) {
        avatarDrawable.setSmallStyle(true);
        avatarDrawable.setInfo(name);
        avatarDrawable.setColor(0xff999999);
        avatarImageView.setImageDrawable(avatarDrawable);
        setValue(url, 0, divider);
    }
}
