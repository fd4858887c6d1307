/*
 * Builds a padded vertical block of fixed height with three rows. The first is a fixed caption.
 * The second has a name on the left and a quantity on the right. The third is an address row that
 * ends in a fixed label and a right-pointing arrow. Every constructor runs initView, which creates
 * the whole view tree once, and setCellText then fills only the three variable texts.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class OrderNoSureGoodsCell extends LinearLayout {
    private FrameLayout contenLayout;
    private TextView captionView;
    private TextView nameView;
    private TextView numView;
    private FrameLayout addrLayout;
    private TextView addrView;
    private TextView moreView;
    private boolean needDivider;
    private static Paint paint;

    public OrderNoSureGoodsCell(Context context) {
        super(context);
        initView(context);
    }

    public OrderNoSureGoodsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderNoSureGoodsCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The paint is static, so only the first cell ever built configures it. Later instances
        // find it non-null and keep that same object.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.list_selector);
        setBackgroundColor(0xfff0f0f0);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));

        captionView = new TextView(context);
        captionView.setText("待取货药品");
        // setTextSize with a bare number uses scaled-pixel units, so these sizes follow the user's
        // font-size setting. The cells that pass COMPLEX_UNIT_DIP do not.
        captionView.setTextSize(18);
        captionView.setTextColor(0xff969696);
        captionView.setMaxLines(1);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.LEFT);
        // Caption, item row and address row each get weight 1.0f. Within the exact height set in
        // onMeasure, any space left after their wrapped heights is split evenly among the three.
        addView(captionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f, 0, 0, 0, 4));

        contenLayout = new FrameLayout(context);
        addView(contenLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));
        nameView = new TextView(context);
        nameView.setTextSize(18);
        nameView.setTextColor(0xff212121);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT);
        // The frame does not space its children, so name and quantity are placed only by their
        // left and right gravity, both centred vertically.
        contenLayout.addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        numView = new TextView(context);
        numView.setTextSize(16);
        numView.setTextColor(0xff969696);
        numView.setMaxLines(1);
        numView.setEllipsize(TextUtils.TruncateAt.END);
        numView.setGravity(Gravity.LEFT);
        contenLayout.addView(numView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        addrLayout = new FrameLayout(context);
        addView(addrLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));
        addrView = new TextView(context);
        addrView.setTextSize(16);
        addrView.setTextColor(0xff969696);
        addrView.setMaxLines(1);
        addrView.setEllipsize(TextUtils.TruncateAt.END);
        addrView.setGravity(Gravity.LEFT);
        addrLayout.addView(addrView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        moreView = new TextView(context);
        moreView.setText("更多");
        moreView.setTextSize(16);
        moreView.setTextColor(0xff969696);
        moreView.setMaxLines(1);
        moreView.setEllipsize(TextUtils.TruncateAt.END);
        moreView.setGravity(Gravity.LEFT);
        // The 16 on the right of the label leaves room for the arrow image, which is 12 wide and
        // sits flush against the right edge.
        addrLayout.addView(moreView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        imageView.setColorFilter(0xff969696);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addrLayout.addView(imageView, LayoutHelper.createFrame(12, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly AndroidUtilities.dp(100), whatever the parent asks. Together
        // with the 8 top and bottom padding from initView, this bounds the space the three rows
        // share.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), MeasureSpec.EXACTLY));
    }

    /**
     * Only these three texts change per bind, and a null shows as empty text. The caption and the
     * label set in initView stay fixed.
     */
    public void setCellText(String name, String num, String addr) {
        nameView.setText(name);
        numView.setText(num);
        addrView.setText(addr);
    }
}
