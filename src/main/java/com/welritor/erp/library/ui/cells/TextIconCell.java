/*
 * A row with one ellipsized line of text, an optional 48dp clickable icon on the right and an
 * optional bottom divider. setData sets the text, shows or hides the icon and decides whether
 * onDraw runs. onMeasure sizes the cell and both children itself, fixing the height at 48dp plus
 * 1px for the divider.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;

public class TextIconCell extends FrameLayout {

    private TextView textView;
    private ImageView iconView;
    private boolean needDivider;
    private static Paint linePaint;

    public TextIconCell(Context context) {
        super(context);

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(0xffd9d9d9);
            linePaint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 17, 0, 17, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // Starts hidden; setData makes it visible only for a nonzero resource id.
        iconView.setVisibility(INVISIBLE);
        // Clickable with its own selector, so a tap on the icon goes to the listener set through
        // setIconListener.
        iconView.setClickable(true);
        iconView.setBackgroundResource(R.drawable.list_selector);
        addView(iconView, LayoutHelper.createFrame(48, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 17, 0, 0, 0));
    }

    public void setData(String text, int imageResId, boolean divider) {
        textView.setText(text);
        // A resource id of 0 means no icon. The view is only hidden and keeps its last image.
        if (imageResId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(imageResId);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = AndroidUtilities.dp(48) + (needDivider ? 1 : 0);
        // The measured size is set before the children are measured, so getMeasuredWidth and
        // getMeasuredHeight below already return this cell's final size; super.onMeasure is never
        // called.
        setMeasuredDimension(width, height);

        // 82dp is the text's two 17dp margins plus the 48dp icon. The text gets this width even
        // when the icon is hidden; for example, a 360dp-wide cell with no padding leaves 278dp.
        int maxSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(82);

        int size = maxSize;
        if (iconView.getVisibility() == VISIBLE) {
            iconView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        textView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setIconListener(OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
