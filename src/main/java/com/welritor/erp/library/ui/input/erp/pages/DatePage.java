/*
 * Date input page: a DatePicker with a centered yyyy-MM-dd label under it and a hint line for the
 * required marker and the model's hint. The picker's change listener keeps the label in step.
 * bindPage loads the model's Calendar value, or today, into the picker, and onNextPressed formats
 * the picked day and submits it through onPrepare.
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

import com.welritor.android.ui.Components.DatePicker;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePage extends InputPage<DatePageModel> {

    private DatePicker datePicker;

    private TextView dateText;
    private TextView hintText;

    /**
     * Shared by the label and the submitted value, so both use the same yyyy-MM-dd text.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DatePage(Context context, String queryKey, CardTemplateView delegate) {
        super(context, queryKey, delegate);
        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setBackgroundColor(0xffffffff);
        addView(linearLayout1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));

        datePicker = new DatePicker(context);
        linearLayout1.addView(datePicker, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));

        Calendar calendar = Calendar.getInstance();
        // Months here are Calendar's zero-based values, which showDate and onNextPressed pass
        // straight back into Calendar.set.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                showDate(year, monthOfYear, dayOfMonth);
            }
        });

        dateText = new TextView(context);
        dateText.setTextColor(0xff212121);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateText.setLines(1);
        dateText.setMaxLines(1);
        dateText.setSingleLine(true);
        dateText.setGravity(Gravity.CENTER);
        linearLayout1.addView(dateText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 16));

        // Fills the label for the initial date directly rather than waiting for a picker change.
        showDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        hintText = new TextView(context);
        hintText.setTextColor(0xff757575);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(hintText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 8, 24, 16));

    }

    private void showDate(int year, int monthOfYear, int dayOfMonth) {
        // The month stays zero-based: monthOfYear 0 with dayOfMonth 5 gives a label ending in
        // 01-05.
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        String dateText = dateFormat.format(c.getTime());
        this.dateText.setText(dateText);
    }

    private void updateDatePicker(Calendar calendar) {
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    @Override
    public void bindPage(PageSource source, Bundle arguments) {
        super.bindPage(source, arguments);

        boolean isEmpty = false;
        CharSequence hint = page.getHint();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A required field gets a star marker and a space before the hint text.
        if (page.isRequired()) {
            isEmpty = true;
            String required = "此项为必录项";
            builder.append("*" + required);
            builder.append(" ");
        }

        // The flag is true when there is a required marker or a non-empty hint; with neither, the
        // hint view is hidden.
        isEmpty = isEmpty || !TextUtils.isEmpty(hint);
        if (isEmpty) {
            builder.append(TextUtils.isEmpty(hint) ? "" : hint);
        }

        hintText.setText(builder);
        hintText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        // The model's value is expected to be a Calendar; null falls back to today.
        Calendar calendar = (Calendar) page.getValue();
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        updateDatePicker(calendar);

    }

    @Override
    public void onNextPressed() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so only the picker's year, month and day enter the
        // formatted value.
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        String value = dateFormat.format(c.getTime());
        onPrepare(buildResult(value));
    }

    @Override
    public void onShow() {
    }

    /**
     * Nothing to tear down: the picker stays in place and bindPage resets it.
     */
    @Override
    protected void clearContent() {

    }
}
