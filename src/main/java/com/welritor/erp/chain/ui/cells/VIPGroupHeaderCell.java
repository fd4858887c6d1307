/*
 * A fixed-height list row that shows a caption on the left and, only when a description is given,
 * a grey right-aligned description followed by a chevron icon. A one-pixel divider can be drawn
 * along the bottom. setValue is the single entry point for content. It sets the divider flag that
 * onMeasure reads to add a pixel of height and that onDraw reads to draw the line, and it turns
 * drawing on or off with setWillNotDraw. All three constructors share initView, so the layout is
 * the same however the cell is inflated or created.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

public class VIPGroupHeaderCell extends FrameLayout {

    /**
     * Used only by onDraw for the bottom divider.
     */
    private Paint paint;

    private TextView captionView;
    private TextView decsView;
    private ImageView imageView;
    private boolean needDivider;

    public VIPGroupHeaderCell(Context context) {
        super(context);
        initView(context);
    }

    public VIPGroupHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VIPGroupHeaderCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setBackgroundResource(R.drawable.list_selector);
        captionView = new TextView(context);
        captionView.setTextColor(ThemeColors.backgroundColor);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        captionView.setSingleLine(true);
        captionView.setLines(1);
        captionView.setMaxLines(1);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.CENTER_VERTICAL);
        addView(captionView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        decsView = new TextView(context);
        decsView.setTextColor(0x60000000);
        decsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        decsView.setSingleLine(true);
        decsView.setLines(1);
        decsView.setMaxLines(1);
        decsView.setEllipsize(TextUtils.TruncateAt.END);
        decsView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The 40dp right margin keeps the description clear of the chevron: the icon is 24dp wide
        // and sits 8dp from the right edge, ending 32dp in, which leaves an 8dp gap.
        addView(decsView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 8, 0, 40, 0));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.ic_chevron_right_white_24dp);
        imageView.setColorFilter(0x60000000);
        addView(imageView, LayoutHelper.createFrame(24, 24, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 8, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row, y = height - 1, which onMeasure adds to the row
            // whenever needDivider is set.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores the parent's spec and is forced to exactly 40dp, plus 1px with a
        // divider, so every header row has the same size.
        int height = AndroidUtilities.dp(40);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(String caption, String desc, boolean divider) {
        captionView.setText(caption);
        // A null or empty description hides both the text and the chevron, leaving only the
        // caption. The text is also cleared so an earlier description is not kept on a reused
        // cell.
        if (TextUtils.isEmpty(desc)) {
            decsView.setText("");
            decsView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            decsView.setText(desc);
            decsView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
        needDivider = divider;
        // FrameLayout skips onDraw while willNotDraw is set, so drawing is turned on only when
        // there is a divider to paint.
        setWillNotDraw(!divider);
    }
}
