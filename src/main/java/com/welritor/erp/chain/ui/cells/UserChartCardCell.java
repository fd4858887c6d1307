/*
 * Pairs a centered caption with a combined chart below it. setValue lets the entity configure the
 * chart itself and then shows the entity's name in italics as the caption. Until data arrives the
 * chart shows no message and no description.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.db.entity.UserChartEntity;

public class UserChartCardCell extends FrameLayout {
    private TextView textView;
    private CombinedChart chart;

    public UserChartCardCell(Context context) {
        super(context);
        init(context);
    }

    public UserChartCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserChartCardCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textView = new TextView(context);
        textView.setTextColor(0xFF212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Lets a long caption wrap over several lines.
        textView.setSingleLine(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.TOP, 16, 8, 16, 8));

        chart = new CombinedChart(context);
        // Empty strings keep the chart blank while it has no data instead of showing a placeholder
        // message.
        chart.setNoDataText("");

        chart.setNoDataTextDescription("");
        chart.setDescription("");
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        // The chart view is marked disabled as soon as it is created.
        chart.setEnabled(false);

        // The 40dp top margin leaves room for the caption above; the chart fills the rest of the
        // cell.
        addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                Gravity.TOP, 16, 40, 16, 8));
    }

    public void setValue(UserChartEntity entity) {
        // Chart data and styling come entirely from the entity.
        entity.setupChart(chart);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString tv = new SpannableString(entity.name);
        // Italic covers the whole name, from index 0 to its length.
        TextSpannableStringUtils.setStyleSpan(tv, Typeface.ITALIC, 0, tv.length());
        builder.append(tv);
        textView.setText(builder);
    }
}
