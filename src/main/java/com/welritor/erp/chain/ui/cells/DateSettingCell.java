/*
 * A settings row that holds a date as epoch milliseconds and shows it as year-month-day. Tapping
 * the row opens a date picker that starts at today, not at the stored value, and the picked day is
 * stored through setValue.
 */
package com.welritor.erp.chain.ui.cells;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期设置
 *
 */
public class DateSettingCell extends BaseSettingCell<Long> implements View.OnClickListener {
    private Context mContext;
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public DateSettingCell(Context context) {
        super(context);
        mContext = context;
        setOnClickListener(this);
    }

    private void setRemindDate(Context context) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Date's deprecated constructor counts years from 1900 and months from zero, as
                // DatePicker does, so the month passes through unchanged; the result is local
                // midnight of the picked day.
                Date date = new Date(year - 1900, month, day);
                setValue(date.getTime(), true);
            }
        }, year, month, day);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        setRemindDate(mContext);
    }

    @Override
    public void setValue(Long value, boolean animated) {
        super.setValue(value, animated);
        // The value is unboxed here, so it must not be null.
        textView.setText(format.format(new Date(value)));
    }

}
