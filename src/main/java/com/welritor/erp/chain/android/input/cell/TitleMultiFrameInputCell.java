/*
 * A fixed-height cell with a title and a row of equal-width option boxes, each holding a check
 * icon and a label, that act as a single choice. setOptions builds count boxes from the given
 * strings, marks the first as selected and wires clicks through bindOptionClicks. A click recolors
 * the icons and records the chosen index, and getValue returns the string at that index. Boxes and
 * icons are appended to lists that setOptions never clears, so each call adds another set, and the
 * latest set is found at the end of the lists.
 */
package com.welritor.erp.chain.android.input.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.android.input.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class TitleMultiFrameInputCell extends FrameLayout implements ValueHolder {
    private TextView titleView;
    private LinearLayout optionsRow;
    private boolean drawDivider;

    /**
     * Number of boxes made by the latest setOptions call. It marks that call's slice at the end of
     * optionFrames and checkIcons.
     */
    private int optionCount;
    /**
     * Parallel lists in which entry k of checkIcons sits inside entry k of optionFrames.
     */
    private List<LinearLayout> optionFrames = new ArrayList<>();
    private List<ImageView> checkIcons = new ArrayList<>();
    private List<String> options = new ArrayList<>();
    /**
     * Index into options, from 0 to optionCount - 1. setOptions sets it to 0 and each tap
     * overwrites it.
     */
    private int selectedOption;

    private static Paint dividerPaint;

    public TitleMultiFrameInputCell(Context context) {
        super(context);
        initViews(context);
    }

    public TitleMultiFrameInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleMultiFrameInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // Tapping an option dims every check icon and highlights the tapped one.
    private void bindOptionClicks() {
        // For example, a setOptions call with count 3 that follows one with count 2 leaves 5
        // frames, so option 0 of the new call binds to frame 2.
        for (int i = 0; i < optionCount; i++) {
            // Frame index of option i among all frames, and a copy of i, since the anonymous
            // listener needs effectively final indexes.
            final int frameIndex = optionFrames.size() - optionCount + i;
            final int option = i;
            optionFrames.get(frameIndex).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reset covers every icon in the list, including those from earlier
                    // setOptions calls.
                    for (int j = 0; j < checkIcons.size(); j++) {
                        checkIcons.get(j).setColorFilter(0x0ffe5e5e);
                    }
                    checkIcons.get(frameIndex).setColorFilter(ThemeColors.primaryColor);
                    // Stores the index within this call's options rather than the frame index, so
                    // it matches the options list that getValue reads.
                    selectedOption = option;
                }
            });
        }
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        titleView = new TextView(context);
        titleView.setTextColor(0xff757575);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 8, 0, 8, 8));
        optionsRow = new LinearLayout(context);
        optionsRow.setOrientation(LinearLayout.HORIZONTAL);
        // A 48dp row pinned to the bottom under the title. Its right margin is 0 because each box
        // adds its own 8dp right margin.
        addView(optionsRow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM, 8, 0, 0, 0));
    }

    public void setOptions(Context context, int count, String title, List<String> datas, boolean divider) {
        optionCount = count;
        // Null or empty keeps the earlier options. Either way, options must hold at least count
        // entries, or options.get(i) below throws.
        if (datas != null && datas.size() > 0) {
            options.clear();
            options.addAll(datas);
        }
        for (int i = 0; i < optionCount; i++) {
            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.requestFocus();
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundResource(R.drawable.corners_recf_shape);
            // A width of 0 with weight 1 gives every box an equal share of the row.
            optionsRow.addView(layout, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, 0, 0, 8, 0));
            optionFrames.add(layout);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_check_circle_grey600_24dp);
            imageView.setBackgroundResource(R.drawable.transparent);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setFocusable(false);
            // The icon is not focusable, so only the box around it takes focus and clicks.
            layout.addView(imageView, LayoutHelper.createLinear(24, 24, 8, 0, 8, 0));
            checkIcons.add(imageView);
            final TextView valueView = new TextView(context);
            valueView.setTextColor(0xff212121);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            valueView.setSingleLine(true);
            valueView.setText(options.get(i));
            valueView.setEllipsize(TextUtils.TruncateAt.END);
            valueView.setGravity(Gravity.CENTER);
            layout.addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 0, 0, 8, 0));
        }
        // Highlights the first icon of this call's slice. count must be at least 1, because count
        // 0 makes this index equal to the list size and it throws.
        checkIcons.get(checkIcons.size() - optionCount).setColorFilter(ThemeColors.primaryColor);
        selectedOption = 0;
        // Bound after the boxes are added, since the listener indexes are computed from the list
        // sizes at this point.
        bindOptionClicks();
        titleView.setText(title);
        drawDivider = divider;
        setWillNotDraw(!divider);
    }

    @Override
    public Bundle getValue() {
        Bundle bundle = new Bundle();
        // For example, with options {"Yes", "No"}, tapping the second box gives "No"; before any
        // tap the value is "Yes".
        bundle.putString("INPUT", options.get(selectedOption));
        return bundle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // One-pixel line on the bottom row, inset 16dp from both sides.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exactly 90dp, plus one pixel for the divider row when it is drawn.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
