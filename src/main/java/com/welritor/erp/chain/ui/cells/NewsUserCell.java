/*
 * Shows one user row: the name on the left, taking all spare width, and an optional label on the
 * right drawn as an image rather than as text. setData builds that label from reason and read_type
 * and sets the divider flag. That flag makes onMeasure add one pixel of height and makes onDraw
 * draw a line there. The static Paint is shared by all rows.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.navigation.SpanUtils;

public class NewsUserCell extends LinearLayout {
    private TextView labelTextView;
    private TextView nameTextView;
    /**
     * Only the first constructor creates it, and its colour and width stay fixed after that.
     */
    private static Paint paint;
    private boolean needDivider;

    public NewsUserCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameTextView.setSingleLine(true);
        nameTextView.setGravity(Gravity.LEFT);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the name take whatever the label leaves, ellipsized at the
        // end when it is too long.
        addView(nameTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        labelTextView = new TextView(context);
        labelTextView.setTextColor(0x80000000);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelTextView.setSingleLine(true);
        labelTextView.setGravity(Gravity.RIGHT);
        labelTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(labelTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 8, 0, 10, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Inset 12dp from each side, on the extra pixel row that onMeasure adds for the
            // divider.
            canvas.drawLine(AndroidUtilities.dp(12), getHeight() - 1, getWidth() - AndroidUtilities.dp(12), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height is ignored. For example, if dp(48) is 96 pixels, a row with a
        // divider is 97 pixels tall and the line sits at y = 96.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setData(String name, String read_type, String reason, boolean divider) {
        nameTextView.setText(name);
        // Starts empty, so when reason is null or empty the label view is cleared rather than
        // keeping the label of a row shown earlier.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");
        if (!TextUtils.isEmpty(reason)) {
            // The drawable depends on read_type: news_user_readed only when it equals "5",
            // otherwise news_user_shared, which a null read_type also gets.
            SpanUtils.CenteredImageSpan span = SpanUtils.viewToImageSpan(
                    reason,
                    R.layout.layout_news_user_label,
                    TextUtils.equals("5", read_type) ? R.drawable.news_user_readed : R.drawable.news_user_shared);
            // The two characters only give the span something to cover. On a fresh builder the
            // length becomes 2, so the span runs from 0 to 2 and the image is shown in their
            // place.
            stringBuilder.append("<<");
            stringBuilder.setSpan(span, stringBuilder.length() - 2, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        labelTextView.setText(stringBuilder);

        needDivider = divider;
        setWillNotDraw(!divider);
    }
}
