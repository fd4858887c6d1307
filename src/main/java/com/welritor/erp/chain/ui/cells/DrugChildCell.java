/*
 * A 48dp child row showing one indented, single-line name, with an optional bottom divider inset
 * 16dp at both sides. setValue sets the name and the divider, and the row grows by one pixel when
 * the divider is on.
 */
package com.welritor.erp.chain.ui.cells;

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
import com.welritor.erp.chain.R;

/**
 * 子类单元
 *
 */
public class DrugChildCell extends FrameLayout {

    private TextView nameView;
    /**
     * Static, so the first instance creates it and every later one reuses it.
     */
    private static Paint paint;

    private boolean needDivider = false;

    public DrugChildCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xFFd9d9d9);
            paint.setStrokeWidth(1);
        }

        // The selector background gives the row pressed-state feedback.
        setBackgroundResource(R.drawable.list_selector);

        nameView = new TextView(context);
        nameView.setTextColor(0xde000000);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        // The 32dp left margin places the name further in than the 16dp divider inset.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 32, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(48);
        // At density 2 this gives 96 px, or 97 px with a divider drawn at y=96.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(String name, boolean divider) {
        nameView.setText(name);
        needDivider = divider;
        // onDraw runs only when willNotDraw is false, so this must stay in step with needDivider.
        setWillNotDraw(!divider);
    }
}
