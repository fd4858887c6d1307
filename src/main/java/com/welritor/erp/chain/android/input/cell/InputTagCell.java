/*
 * A fixed-height vertical cell that shows a title above up to two lines of tag spans and reports
 * the stored tags as its input value. setData copies the tags, builds the spans through
 * SpanUtils.buildTagSpans and turns the bottom divider on or off. getValue then reads the same
 * stored list. The divider paint is static, so all instances share the one Paint made by the first
 * constructor that runs.
 */
package com.welritor.erp.chain.android.input.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.android.input.ValueHolder;
import com.welritor.erp.chain.navigation.SpanUtils;

import java.util.ArrayList;
import java.util.List;

public class InputTagCell extends LinearLayout implements ValueHolder {

    private TextView titleView;
    private TextView tagsView;
    private boolean drawDivider;

    /**
     * Owned copy of the tags shown in tagsView and returned by getValue.
     */
    private List<String> tags = new ArrayList<>();

    private static Paint dividerPaint;

    public InputTagCell(Context context) {
        super(context);
        initViews(context);
    }

    public InputTagCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InputTagCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Created lazily once and shared by every instance of this class; later instances reuse it
        // unchanged.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }
        setOrientation(VERTICAL);
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        titleView = new TextView(context);
        titleView.setTextColor(0xff757575);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 4));

        tagsView = new TextView(context);
        tagsView.setTextColor(0xff212121);
        tagsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagsView.setMaxLines(2);
        // setLines makes the tag area two lines tall even when the tags fit on one, so the layout
        // does not depend on how many tags there are.
        tagsView.setLines(2);
        tagsView.setEllipsize(TextUtils.TruncateAt.END);
        tagsView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(tagsView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 0));
    }

    public void setData(String title, List<String> datas, boolean divider) {
        // Only a non-empty list replaces the stored tags. A null or empty list keeps whatever was
        // set before, and the spans are rebuilt from that older list.
        if (datas != null && datas.size() > 0) {
            tags.clear();
            tags.addAll(datas);
        }
        SpannableStringBuilder sb = SpanUtils.buildTagSpans(tags);
        titleView.setText(title);
        tagsView.setText(sb);
        drawDivider = divider;
        // LinearLayout skips onDraw by default, so the flag is cleared only when a divider is
        // wanted; otherwise the line would never be drawn.
        setWillNotDraw(!divider);
    }

    @Override
    public Bundle getValue() {
        Bundle bundle = new Bundle();
        // Uses the List.toString format: tags red and blue give "[red, blue]", and an empty list
        // gives "[]".
        bundle.putString("INPUT", tags.toString());
        return bundle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // One-pixel line on the last pixel row, inset 16dp from each side.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and the cell is always exactly 108dp tall. No extra
        // pixel is added for the divider, so the line is drawn inside that height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(108), MeasureSpec.EXACTLY));
    }
}
