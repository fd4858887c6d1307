/*
 * A fixed-height box that shows a one-line label at the top left, a money icon at the top right
 * and a bold one-line amount at the bottom left, all inside a grey-bordered frame. Callers fill it
 * only through setTextAndValue. The views are built once in initViews, and that method is shared
 * by every constructor.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class ShopAmountCell extends FrameLayout {

    private TextView nameView;
    private TextView valueView;

    public ShopAmountCell(Context context) {
        super(context);
        initViews(context);
    }

    public ShopAmountCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShopAmountCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.layout_grey_border);

        nameView = new TextView(context);
        nameView.setTextColor(0xFF212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The name spans the full width, but its 36dp right margin keeps it clear of the 20dp
        // icon, which takes 4 + 20 + 4 = 28dp at the top right, so a long name ellipsizes before
        // it reaches the icon.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 8, 4,
                36, 0));

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.ic_local_atm_black_18dp);
        addView(imageView, LayoutHelper.createFrame(20, 20, Gravity.RIGHT | Gravity.TOP, 4, 4, 4, 0));

        valueView = new TextView(context);
        valueView.getPaint().setFakeBoldText(true);
        valueView.setTextColor(0xFFE51C23);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Both text views share one frame and are separated only by gravity, one on top and one on
        // bottom, inside the fixed height set in onMeasure.
        addView(valueView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 8, 0, 8, 4));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent offers, the cell is always measured exactly 56dp tall, and
        // the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setTextAndValue(CharSequence text, CharSequence value) {
        nameView.setText(text);
        // A null amount is shown as an empty string, so old text is cleared. The label is passed
        // to setText as it is.
        valueView.setText(value == null ? "" : value);
    }
}
