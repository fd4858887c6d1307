/*
 * Shows one search-history entry as single-line text with a check icon at the right, in a row of
 * fixed height. setValue stores the text and the divider flag. onMeasure reads the flag to add one
 * pixel of height for the divider, and onDraw draws it within the 8dp side padding. The divider
 * Paint is static and shared by all instances.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

import static com.welritor.android.AndroidUtilities.dp;

public class CustomerSearchHistoryCell extends FrameLayout {
    private TextView textView;
    private ImageView imageView;
    private boolean needDivider;
    /**
     * Static and created by the first initView, so every cell draws the same grey 1px line.
     */
    private static Paint paint;

    public CustomerSearchHistoryCell(Context context) {
        super(context);
        initView(context);
    }

    public CustomerSearchHistoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomerSearchHistoryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setColor(0xffd9d9d9);
        }
        // The 8dp padding on all sides matches the divider's 8dp horizontal insets.
        setPadding(dp(8), dp(8), dp(8), dp(8));
        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 40dp right margin clears the 24dp icon plus its own 8dp right margin.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 8, 0, 40, 0));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.ic_done_grey600_24dp);
        addView(imageView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 8, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row, which is the extra pixel onMeasure adds.
            canvas.drawLine(dp(8), getHeight() - 1, getWidth() - dp(8), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is discarded and the parameter reused for the pixel height:
        // dp(48) plus one pixel for the divider, e.g. 96 or 97 px at density 2.
        heightMeasureSpec = dp(48) + (needDivider ? 1 : 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    public void setValue(String text, boolean needDivider) {
        textView.setText(text);
        this.needDivider = needDivider;
        // The flag drives both the extra pixel in onMeasure and whether onDraw runs at all.
        setWillNotDraw(!needDivider);
    }
}
