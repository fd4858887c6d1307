/*
 * Template list row: a one-line title above up to two lines of content in a vertical LinearLayout
 * of fixed height, with a grey rule drawn across the bottom. The setters update the title, the
 * content or both independently, and the nested Value class carries a title and content pair for
 * callers that keep lists of templates.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class MsgAndWxTemplateCell extends LinearLayout {

    /**
     * Per-instance Paint, so the null check in initView always creates a new one for each cell.
     */
    private Paint paint;
    private TextView contentTextView;
    private TextView titleTextView;

    public MsgAndWxTemplateCell(Context context) {
        super(context);
        initView(context);
    }

    public MsgAndWxTemplateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MsgAndWxTemplateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setColor(0xffd9d9d9);
        }
        setOrientation(VERTICAL);

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTextColor(getResources().getColor(R.color.body_text_1));
        titleTextView.setSingleLine(true);
        titleTextView.setMaxLines(1);
        this.addView(titleTextView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 8, 8, 8, 0));

        contentTextView = new TextView(context);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentTextView.setTextColor(getResources().getColor(R.color.body_text_2));
        contentTextView.setSingleLine(false);
        contentTextView.setMaxLines(2);
        // Content wraps to at most two lines and is cut with an ellipsis at the end beyond that.
        contentTextView.setEllipsize(TextUtils.TruncateAt.END);

        this.addView(contentTextView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 8, 4, 8, 6));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw runs first so the rule is painted over whatever the layout drew, at y =
        // height - 1 across the full width.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to an EXACTLY spec of dp(76) regardless of content, so long templates
        // rely on the two-line limit instead of growing the row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(76), MeasureSpec.EXACTLY));
    }

    public void setContentTextView(CharSequence text) {
        contentTextView.setText(text);
    }

    /**
     * Sets both texts in one call, the same as calling setTitleTextView and then
     * setContentTextView.
     */
    public void setTitleAndContent(CharSequence title, CharSequence content){
        titleTextView.setText(title);
        contentTextView.setText(content);
    }

    public void setTitleTextView(CharSequence text) {
        titleTextView.setText(text);
    }

    /**
     * Mutable title and content holder; the fields are package-private and are also reachable
     * through the getters and setters.
     */
    public static class Value {

        CharSequence title;
        CharSequence content;

        public CharSequence getContent() {
            return content;
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setContent(CharSequence content) {
            this.content = content;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public Value(CharSequence title, CharSequence content) {
            this.title = title;
            this.content = content;
        }

    }

}
