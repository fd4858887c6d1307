/*
 * A cart line that shows a name of up to two lines above a row of three rounded grey boxes of
 * centred text. initViews stacks the name and an inner horizontal LinearLayout vertically. The
 * three boxes each get weight 1, so the inner row splits its width evenly. setValue fills all four
 * texts in one call, and the nested ColorShape paints the box background.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class PosCartManifestItemCell extends LinearLayout {

    private TextView nameView;
    private TextView leftView;
    private TextView rightView;
    private TextView centerView;

    public PosCartManifestItemCell(Context context) {
        super(context);
        initViews(context);
    }

    public PosCartManifestItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PosCartManifestItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // The 16dp side padding and 4dp top and bottom padding frame the whole cell, the box row
        // included.
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 8, 0));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // This one drawable instance becomes the background of all three boxes.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new ColorShape(0xfff0f0f0));

        leftView = new TextView(context);
        leftView.setTextColor(0xff212121);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        leftView.setSingleLine(true);
        leftView.setEllipsize(TextUtils.TruncateAt.END);
        leftView.setGravity(Gravity.CENTER);
        leftView.setBackgroundDrawable(shapeDrawable);
        leftView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
        // With MATCH_PARENT width and equal weights, each box is first measured at the full row
        // width, and the negative remainder is shared out evenly by weight, so each ends up with a
        // third. Only the centre box has 4dp side margins, which separate it from its neighbours.
        linearLayout.addView(leftView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 8));

        // The weight is set on the params that addView attached, and setLayoutParams applies the
        // change.
        LayoutParams layoutParams = (LayoutParams) leftView.getLayoutParams();
        layoutParams.weight = 1.0f;
        leftView.setLayoutParams(layoutParams);

        centerView = new TextView(context);
        centerView.setTextColor(0xff212121);
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        centerView.setSingleLine(true);
        centerView.setEllipsize(TextUtils.TruncateAt.END);
        centerView.setGravity(Gravity.CENTER);
        centerView.setBackgroundDrawable(shapeDrawable);
        centerView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
        linearLayout.addView(centerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 4, 8, 4, 8));

        layoutParams = (LayoutParams) centerView.getLayoutParams();
        layoutParams.weight = 1.0f;
        centerView.setLayoutParams(layoutParams);

        rightView = new TextView(context);
        rightView.setTextColor(0xff212121);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rightView.setSingleLine(true);
        rightView.setEllipsize(TextUtils.TruncateAt.END);
        rightView.setGravity(Gravity.CENTER);
        rightView.setBackgroundDrawable(shapeDrawable);
        rightView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
        linearLayout.addView(rightView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 8));

        layoutParams = (LayoutParams) rightView.getLayoutParams();
        layoutParams.weight = 1.0f;
        rightView.setLayoutParams(layoutParams);

    }

    /**
     * The arguments map in order to the name line and then the left, centre and right boxes; each
     * is handed straight to TextView.setText.
     */
    public void setValue(String drugName, String hisUseRule, String hisDoseOnce, String nowDoseTotal) {
        nameView.setText(drugName);
        leftView.setText(hisUseRule);
        centerView.setText(hisDoseOnce);
        rightView.setText(nowDoseTotal);
    }

    /**
     * Paints a filled rectangle with 4dp rounded corners in the given colour, sized to the canvas
     * it receives rather than to a bounds rectangle.
     */
    class ColorShape extends Shape {
        private int color;

        public ColorShape(int color) {
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // The Paint is supplied by the ShapeDrawable, so the style and colour are set again on
            // every draw.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            final int width = canvas.getWidth();
            final int height = canvas.getHeight();
            canvas.drawRoundRect(new RectF(0, 0, width, height), AndroidUtilities.dp(4), AndroidUtilities.dp(4), paint);
        }
    }
}
