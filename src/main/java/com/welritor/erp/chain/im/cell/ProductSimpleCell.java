/*
 * Shows a product row 88dp tall: a rounded 64x72dp image on the left, and 80dp from the left a
 * name line at the top, a description line below it and a price line pinned to the bottom.
 * setValue fills all four and decides whether a bottom divider is drawn. The divider Paint is
 * static, so every instance shares one object, created by the first constructor that finds it
 * null.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;

public class ProductSimpleCell extends FrameLayout {

    /**
     * Set only by setValue, and read by onDraw to decide whether to paint the bottom line.
     */
    private boolean needDivider;

    public ProductSimpleCell(Context context) {
        super(context);

        // Because paint is static, this block runs only for the first instance, and later
        // instances reuse that object.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        avatarImageView = CloudImageView.create(context);
        avatarImageView.setRound(AndroidUtilities.dp(4));
        addView(avatarImageView, LayoutHelper.createFrame(64, 72, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setLines(1);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The name starts 10dp from the top and 80dp from the left, clearing the 8dp-offset,
        // 64dp-wide image; its 16dp right margin makes long text ellipsize before the edge.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 80, 10, 16, 0));

        descTextView = new TextView(context);
        descTextView.setTextColor(0xffa8a8a8);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descTextView.setLines(1);
        descTextView.setMaxLines(1);
        descTextView.setSingleLine(true);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The description sits 33dp from the top, just under the single-line name.
        addView(descTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 80, 33, 16, 0));

        priceTextView = new TextView(context);
        priceTextView.setTextColor(0xffa8a8a8);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        priceTextView.setLines(1);
        priceTextView.setMaxLines(1);
        priceTextView.setSingleLine(true);
        priceTextView.setEllipsize(TextUtils.TruncateAt.END);
        priceTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The price is anchored to the bottom with a 10dp bottom margin, so its position follows
        // the fixed 88dp height and not the text above it.
        addView(priceTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 80, 8, 16, 10));
    }

    private CloudImageView avatarImageView;
    private TextView nameTextView;
    private TextView descTextView;
    private TextView priceTextView;

    private static Paint paint;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Divider on the last pixel row, inset 8dp on each side to line up with the image's
            // left offset.
            canvas.drawLine(AndroidUtilities.dp(8), getHeight() - 1, getWidth() - AndroidUtilities.dp(8), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and always measures 88dp tall, in pixels, which the top
        // and bottom child offsets rely on.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(88), MeasureSpec.EXACTLY));
    }

    public void setValue(String imagePath, CharSequence name, CharSequence desc, CharSequence price, boolean divider) {
        avatarImageView.setImagePath(imagePath);
        nameTextView.setText(name);
        descTextView.setText(desc);
        priceTextView.setText(price);

        needDivider = divider;
        // Drawing is enabled only when a divider is wanted, so rows without one skip onDraw;
        // onDraw also checks needDivider.
        setWillNotDraw(!needDivider);
    }
}
