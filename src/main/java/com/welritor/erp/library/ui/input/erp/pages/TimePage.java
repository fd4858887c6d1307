/*
 * Time input page: a TimePicker with a formatted label under it and a hint line. The current hour,
 * minute and second live in timeValues. setTime updates that array, the picker and the label
 * together; bindPage loads them by parsing the model's string value, and onNextPressed formats
 * timeValues into the submitted text.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.TimePicker;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;

public class TimePage extends InputPage<SimplePage> {

    private TimePicker timePicker;

    private TextView timeText;
    private TextView hintText;

    /**
     * Hour, minute and second, in that order; onNextPressed submits these values.
     */
    private int[] timeValues = new int[3];

    public TimePage(Context context, String queryKey, CardTemplateView delegate) {
        super(context, queryKey, delegate);

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setBackgroundColor(0xffffffff);
        addView(linearLayout1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));

        timePicker = new TimePicker(context);
        linearLayout1.addView(timePicker, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));
        // The picker starts at zero hour, minute and second; bindPage later overwrites this from
        // the model.
        timePicker.init(0, 0, 0, new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second) {
                setTime(hourOfDay, minute, second);
            }
        });

        timeText = new TextView(context);
        timeText.setTextColor(0xff212121);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        timeText.setLines(1);
        timeText.setMaxLines(1);
        timeText.setSingleLine(true);
        timeText.setGravity(Gravity.CENTER);
        linearLayout1.addView(timeText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 16));

        // Fills the label and timeValues for the initial zero time.
        setTime(0, 0, 0);

        hintText = new TextView(context);
        hintText.setTextColor(0xff757575);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(hintText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 8, 24, 16));
    }

    private void setTime(int hourOfDay, int minute, int second) {
        // Keeps the stored values, the picker and the label in step; every time change in this
        // page goes through here.
        storeTime(hourOfDay, minute, second);
        timePicker.updateTime(hourOfDay, minute, second);
        showTime(hourOfDay, minute, second);
    }

    private void storeTime(int hourOfDay, int minute, int second) {
        timeValues[0] = hourOfDay;
        timeValues[1] = minute;
        timeValues[2] = second;
    }

    private void showTime(int hourOfDay, int minute, int second) {
        String label = BubbleSpanHelper.formatTime(hourOfDay, minute, second);
        timeText.setText(label);
    }

    private void parseTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            // Splits on colons and needs exactly three parts: "08:30:15" passes each part to
            // parseTimeField, while "08:30" or an empty or null value falls back to zero for all
            // three.
            String[] items = time.split("\\:");
            if (items != null && items.length == 3) {
                int h = BubbleSpanHelper.parseTimeField(items[0]);
                int m = BubbleSpanHelper.parseTimeField(items[1]);
                int s = BubbleSpanHelper.parseTimeField(items[2]);
                setTime(h, m, s);
                return;
            }
        }
        setTime(0, 0, 0);
    }

    @Override
    public void bindPage(PageSource source, Bundle arguments) {
        super.bindPage(source, arguments);

        boolean isEmpty = false;
        CharSequence hint = page.getHint();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A required field gets a star marker and a space before the hint.
        if (page.isRequired()) {
            isEmpty = true;
            String required = "此项为必录项";
            builder.append("*" + required);
            builder.append(" ");
        }

        // True when there is a required marker or a non-empty hint; otherwise the hint view is
        // hidden.
        isEmpty = isEmpty || !TextUtils.isEmpty(hint);
        if (isEmpty) {
            builder.append(TextUtils.isEmpty(hint) ? "" : hint);
        }

        hintText.setText(builder);
        hintText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        // The model's value is expected to be a string in hour:minute:second form.
        String time = (String) page.getValue();
        parseTime(time);
    }

    @Override
    public void onNextPressed() {
        // Uses the same formatter as the label, so the submitted text matches what is shown.
        String value = BubbleSpanHelper.formatTime(timeValues[0], timeValues[1], timeValues[2]);
        onPrepare(buildResult(value));
    }

    @Override
    public void onShow() {
    }

    @Override
    protected void clearContent() {

    }
}
