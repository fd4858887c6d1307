/*
 * A list row with a check icon on the left, a text column of title, subtitle and optional tag
 * bubbles, and a more icon on the right. A tap anywhere on the row reports onCheckClick to the
 * delegate, and the more icon reports onMoreClick. The cell keeps no selection state of its own.
 * setTextAndValue fills the texts, tints the check icon and decides whether a bottom divider is
 * drawn.
 */
package com.welritor.erp.library.ui.components;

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

import java.util.LinkedHashMap;

public class DataSelectCell extends FrameLayoutFixed {

    /**
     * Shared by every cell and created by the first constructor call; after that it is only read,
     * in onDraw.
     */
    private static Paint dividerPaint;
    private TextView titleView;
    private TextView subtitleView;
    private TextView valueView;
    private ImageView checkIcon;
    private LinearLayout textContainer;
    private ImageView moreIcon;
    private boolean drawDivider;
    private DataSelectMainDelegate delegate;

    public DataSelectCell(Context context) {
        super(context);

        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }

        setClickable(true);
        setBackgroundResource(R.drawable.list_selector);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped until setDataSelectDelegate has been called.
                if (delegate != null) {
                    delegate.onCheckClick();
                }
            }
        });
        checkIcon = new ImageView(context);
        checkIcon.setScaleType(ImageView.ScaleType.CENTER);
        checkIcon.setImageResource(R.drawable.ic_check_circle_grey600_24dp);
        addView(checkIcon, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 10, 8, 10));
        // Starts with the grey unselected tint until setTextAndValue supplies the real state.
        updateCheckIconColor(false);

        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10));
        // The 56 left and right margins keep the text clear of the 48-wide icons on both sides.
        // setMultiCheck later changes only the left margin.
        addView(textContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 56, 0, 56, 0));

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(0);
        titleView.setMaxLines(2);
        titleView.setSingleLine(false);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textContainer.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xff8a8a8a);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setGravity(Gravity.LEFT);
        subtitleView.setLines(0);
        subtitleView.setMaxLines(0);
        subtitleView.setSingleLine(false);
        textContainer.addView(subtitleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));

        valueView = new TextView(context);
        valueView.setTextColor(0xff8a8a8a);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueView.setGravity(Gravity.LEFT);
        valueView.setLines(0);
        valueView.setMaxLines(0);
        valueView.setSingleLine(false);
        textContainer.addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));
        // Stays hidden until setTextAndValue gets at least one non-empty tag value.
        valueView.setVisibility(GONE);

        moreIcon = new ImageView(context);
        moreIcon.setScaleType(ImageView.ScaleType.CENTER);
        moreIcon.setImageResource(R.drawable.ic_more_vert_grey600_24dp);
        moreIcon.setBackgroundResource(R.drawable.list_selector);
        moreIcon.setClickable(true);
        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onMoreClick();
                }
            }
        });
        addView(moreIcon, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    /**
     * Grey when not selected, amber when selected.
     */
    private void updateCheckIconColor(boolean selected) {
        if (!selected) {
            checkIcon.setColorFilter(0xffd9d9d9);
        } else {
            checkIcon.setColorFilter(0xfff9a825);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a one-pixel line along the bottom edge, inset by the padding. setTextAndValue
        // turns this on only when a divider is wanted.
        if (drawDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height limit is replaced with UNSPECIFIED, so the row always grows to fit
        // up to two title lines plus the subtitle and bubbles.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setDataSelectDelegate(DataSelectMainDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Hiding the check icon also pulls the text in from 56dp to 16dp so no empty gap is left.
     * Showing it restores the 56dp margin.
     */
    public void setMultiCheck(boolean showCheck) {
        checkIcon.setVisibility(showCheck ? VISIBLE : GONE);
        LayoutParams layoutParams = (LayoutParams) textContainer.getLayoutParams();
        layoutParams.leftMargin = AndroidUtilities.dp(showCheck ? 56 : 16);
        textContainer.setLayoutParams(layoutParams);
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean checked, boolean divider) {
        setTextAndValue(text, value, null, checked, divider);
    }

    /**
     * Each call resets every part, so a recycled cell keeps nothing from its previous row. Tags
     * map column names to values as built by DataSelectItemBlock. With null or empty tags, or with
     * only empty values, the bubble builder yields empty text and the value line is hidden. For
     * example, {"Qty##":""} makes no bubble, so valueView is GONE.
     */
    public void setTextAndValue(CharSequence text, CharSequence value, LinkedHashMap<String, String> tags, boolean checked, boolean divider) {
        updateCheckIconColor(checked);
        titleView.setText(text);
        subtitleView.setText(value);

        CharSequence showValue = null;
        if (tags != null && tags.size() > 0) {
            showValue = DataSelectBubble.createBubbleImageSpan(tags);
        }
        boolean showValueView = !TextUtils.isEmpty(showValue);
        valueView.setText(showValueView ? showValue : "");
        valueView.setVisibility(showValueView ? VISIBLE : GONE);

        drawDivider = divider;
        // Marks the view as needing its own drawing only when a divider is wanted.
        setWillNotDraw(!divider);
    }

    public interface DataSelectMainDelegate {
        void onCheckClick();

        void onMoreClick();
    }
}
