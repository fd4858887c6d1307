/*
 * List row with a tinted check icon at the left, a vertical column of title, subtitle and an
 * optional bubble line, and a more icon at the right. The owner sets a Delegate: taps on the row
 * go to onPressed, and taps on the more icon go to onMorePressed along with the tapped view.
 * setTextAndValue refills the texts, the check tint and the divider; the bubble overload renders
 * its map with BubbleSpanHelper.buildBubbles and hides the third line when that yields nothing.
 * setMultiCheck shows or hides the check icon and moves the text column to match.
 */
package com.welritor.erp.library.ui.input.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;

import java.util.LinkedHashMap;

public class BillBodyDetailCell extends FrameLayoutFixed {

    /**
     * Shared by every instance of this class and created by whichever constructor runs first.
     */
    private static Paint dividerPaint;
    private TextView titleView;
    private TextView subtitleView;
    private TextView valueView;
    private ImageView checkIcon;
    private ImageView moreIcon;
    private LinearLayout contentLayout;
    private boolean showDivider;

    /**
     * May stay null, in which case both click listeners ignore the tap.
     */
    private Delegate delegate;

    public interface Delegate {
        void onPressed();

        void onMorePressed(View view);
    }

    public BillBodyDetailCell(Context context) {
        super(context);

        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(-2500135);
            dividerPaint.setStrokeWidth(1);
        }

        setClickable(true);
        setBackgroundResource(R.drawable.list_selector);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPressed();
                }
            }
        });

        checkIcon = new ImageView(context);
        checkIcon.setScaleType(ImageView.ScaleType.CENTER);
        checkIcon.setImageResource(R.drawable.ic_check_circle_grey600_24dp);
        addView(checkIcon, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 10, 8, 10));
        // The icon starts with the unchecked tint until setTextAndValue passes the real state.
        updateCheckColor(false);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10));
        // The 56dp left margin equals the check icon's 8dp margin plus its 48dp width, and the
        // 56dp right margin clears the 48dp more icon; setMultiCheck later changes the left
        // margin.
        addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 56, 0, 56, 0));

        titleView = new TextView(context);
        titleView.setTextColor(-14606047);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(0);
        titleView.setMaxLines(2);
        titleView.setSingleLine(false);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(-7697782);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setGravity(Gravity.LEFT);
        subtitleView.setLines(0);
        subtitleView.setMaxLines(0);
        subtitleView.setSingleLine(false);
        contentLayout.addView(subtitleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));

        valueView = new TextView(context);
        valueView.setTextColor(-7697782);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueView.setGravity(Gravity.LEFT);
        valueView.setLines(0);
        valueView.setMaxLines(0);
        valueView.setSingleLine(false);
        contentLayout.addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));
        // Stays hidden until a setTextAndValue call brings a non-empty bubble string.
        valueView.setVisibility(GONE);

        moreIcon = new ImageView(context);
        moreIcon.setScaleType(ImageView.ScaleType.CENTER);
        moreIcon.setImageResource(R.drawable.ic_more_vert_grey600_24dp);
        moreIcon.setColorFilter(-2500135);
        moreIcon.setBackgroundResource(R.drawable.list_selector);
        moreIcon.setClickable(true);
        // The more icon is clickable itself, so taps on it reach onMorePressed instead of the
        // row's onPressed.
        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onMorePressed(v);
                }
            }
        });

        addView(moreIcon, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }


    /**
     * Only the tint changes between states; the drawable stays the same.
     */
    private void updateCheckColor(boolean checked) {
        if (!checked) {
            checkIcon.setColorFilter(-2500135);
        } else {
            checkIcon.setColorFilter(-415707);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // Draws along the last pixel row, inside the horizontal padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured as UNSPECIFIED, so the row grows to whatever its content needs,
        // whatever height limit the parent gives.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setMoreActionIcon(int resId) {
        moreIcon.setImageResource(resId);
    }

    public void setMultiCheck(boolean showCheckIcon) {

        checkIcon.setVisibility(showCheckIcon ? VISIBLE : GONE);
        LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
        // With the icon the text starts at 56dp, which matches the icon's 8dp margin plus its 48dp
        // width; without the icon it starts at 16dp.
        layoutParams.leftMargin = AndroidUtilities.dp(showCheckIcon ? 56 : 16);
        contentLayout.setLayoutParams(layoutParams);
    }

    public void setTextAndValue(CharSequence text, CharSequence subtitle, LinkedHashMap<String, CharSequence> bubbles, boolean isTwo, boolean check, boolean divider) {
        updateCheckColor(check);
        titleView.setText(text);
        subtitleView.setText(subtitle);
        CharSequence value = null;
        // A null or empty map leaves value null, and a map whose spans all come back null gives an
        // empty builder; either way the value line is hidden.
        if (bubbles != null && bubbles.size() > 0) {
            // isTwo is passed as the isDouble flag, which chooses '#key#value' text in the normal
            // style over 'key:value' text with hash-coded styles.
            value = BubbleSpanHelper.buildBubbles(bubbles, isTwo);
        }
        boolean hasValue = !TextUtils.isEmpty(value) ? true : false;
        valueView.setText(hasValue ? value : "");
        valueView.setVisibility(hasValue ? VISIBLE : GONE);
        showDivider = divider;
        // FrameLayout skips onDraw by default; clearing willNotDraw only when a divider is wanted
        // lets onDraw run just in that case.
        setWillNotDraw(!divider);
    }

    /**
     * Works like the bubble overload with no bubbles: the value line is cleared and hidden.
     */
    public void setTextAndValue(CharSequence text, CharSequence subtitle, boolean check, boolean divider) {
        updateCheckColor(check);
        titleView.setText(text);
        subtitleView.setText(subtitle);
        valueView.setText("");
        valueView.setVisibility(GONE);
        showDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTextSize(int title, int subtitle) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitle);
    }
}
