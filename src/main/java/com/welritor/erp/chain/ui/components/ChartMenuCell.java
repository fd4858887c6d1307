/*
 * Builds one menu tile with three centered one-line texts: a small label at the top, a large value
 * near the bottom and a faint tag below it. Callers pick the look with setHighlightColor, which
 * gives a solid background that darkens when pressed and white text, or with setLightColor, which
 * gives the list selector background and a colored value. setValue fills the texts and switches
 * the right-edge divider, which onDraw paints with a paint shared by every instance.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.UiUtils;

public class ChartMenuCell extends FrameLayout {

    /**
     * Created by the first instance's init and then reused by all of them, so its color and width
     * apply to every cell's divider.
     */
    static private Paint paint = null;
    private TextView bottomTextView;
    private TextView topTextView;
    private TextView tagTextView;
    private boolean needDivider;

    /**
     * Fills its whole canvas with one color; the paint handed in by the drawable is restyled on
     * every draw.
     */
    class SolidColorShape extends Shape {

        private int color;

        public SolidColorShape(int color) {
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRect(rectF, paint);
        }

    }

    public ChartMenuCell(Context context) {
        super(context);
        init(context);
    }

    public ChartMenuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartMenuCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        topTextView = new TextView(context);
        topTextView.setTextColor(0xff212121);
        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        topTextView.setLines(1);
        topTextView.setMaxLines(1);
        topTextView.setSingleLine(true);
        topTextView.setEllipsize(TextUtils.TruncateAt.END);
        topTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        addView(topTextView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 8, 8, 6, 4));

        bottomTextView = new TextView(context);
        bottomTextView.setTextColor(0xff0288d1);
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        bottomTextView.setLines(1);
        bottomTextView.setMaxLines(1);
        bottomTextView.setSingleLine(true);
        bottomTextView.setEllipsize(TextUtils.TruncateAt.END);
        bottomTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Both lower texts sit at the bottom edge; the value's larger bottom margin lifts it above
        // the tag.
        addView(bottomTextView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 8, 4, 8, 14));

        tagTextView = new TextView(context);
        tagTextView.setTextColor(0x60000000);
        tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagTextView.setLines(1);
        tagTextView.setMaxLines(1);
        tagTextView.setSingleLine(true);
        tagTextView.setEllipsize(TextUtils.TruncateAt.END);
        tagTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        addView(tagTextView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 8, 4, 8, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // A vertical line one pixel in from the right edge, inset by the top and bottom
            // padding, separates this tile from the next.
            canvas.drawLine(getWidth() - 1, getPaddingTop(), getWidth() - 1, getHeight() - getPaddingBottom(), paint);
        }
    }

    public void setHighlightColor(int color) {
        // The pressed background uses a darker shade of the same color.
        int darkColor = UiUtils.makeDarkColor(color);
        ShapeDrawable pressedDrawable = new ShapeDrawable();
        pressedDrawable.setShape(new SolidColorShape(darkColor));
        StateListDrawable selector = new StateListDrawable();
        // The pressed state must be added before the empty state set, because a StateListDrawable
        // uses the first matching entry and an empty set matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        ShapeDrawable normalDrawable = new ShapeDrawable();
        normalDrawable.setShape(new SolidColorShape(color));
        selector.addState(new int[]{}, normalDrawable);
        setBackgroundDrawable(selector);
        // White text on every view so it reads against the solid background.
        topTextView.setTextColor(0xffffffff);
        bottomTextView.setTextColor(0xffffffff);
        tagTextView.setTextColor(0xffffffff);
    }

    public void setLightColor(int color) {
        // Restores the text colors that setHighlightColor replaced; only the value text takes the
        // given color.
        topTextView.setTextColor(0xff212121);
        bottomTextView.setTextColor(color);
        tagTextView.setTextColor(0x60000000);
        setBackgroundResource(R.drawable.list_selector);
    }

    public void setValue(String top, String bottom, String tag, boolean divider) {
        topTextView.setText(top);
        bottomTextView.setText(bottom);
        tagTextView.setText(tag);
        needDivider = divider;
        // A FrameLayout skips onDraw while willNotDraw is set, so drawing is turned on only when a
        // divider is needed.
        setWillNotDraw(!needDivider);
    }
}
