/*
 * A 56 dp list row with a one-line name on the left and a red Button with a fixed label on the
 * right, plus an optional one-pixel bottom divider. The cell only builds and lays out the views.
 * The caller reaches the button through getDeleteView to attach its own click handling, and fills
 * the row with setValue.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class TextDeleteCell extends FrameLayout {

    private Paint paint;
    private TextView nameView;
    private Button deleteView;

    private boolean needDivider = false;

    public TextDeleteCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        nameView = new TextView(context);
        nameView.setTextColor(0xff565656);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // The 64 dp right margin keeps the name clear of the 56 dp wide button anchored at the
        // right edge.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 64, 0));

        deleteView = new Button(context);
        deleteView.setTextColor(0xffff0000);
        deleteView.setBackgroundResource(R.drawable.list_selector);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        deleteView.setSingleLine(true);
        deleteView.setEllipsize(TextUtils.TruncateAt.END);
        deleteView.setText("删除");
        addView(deleteView, LayoutHelper.createFrame(56, 48, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
    }

    /**
     * Typed as TextView, but the object is the Button built in the constructor; callers use it to
     * set listeners or change the label.
     */
    public TextView getDeleteView() {
        return deleteView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Spans the full canvas width in the bottom pixel row, ignoring padding.
            canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded; the row is dp(56) tall, plus one pixel when a
        // divider is shown.
        int height = AndroidUtilities.dp(56);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec
                .EXACTLY));
    }

    /**
     * Sets the divider flag without requesting layout, so the extra pixel row from onMeasure takes
     * effect at the next measure pass. setWillNotDraw enables onDraw only while the divider is on.
     */
    public void setValue(String name, boolean divider) {
        nameView.setText(name);
        needDivider = divider;
        setWillNotDraw(!divider);
    }
}
