/*
 * A setting row whose value is a time of day held as milliseconds. Tapping the row opens a 24-hour
 * TimePickerDialog preset to the device's current time. The chosen time is stored through setValue
 * and shown as HH:mm in the fixed GMT+08:00 zone. isShow reports whether the user has picked a
 * time in the dialog at least once.
 */
package com.welritor.erp.chain.ui.cells;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeSettingCell extends BaseSettingCell<Long> implements View.OnClickListener {

    /**
     * Static and shared by all instances; the static block fixes its zone once, so the displayed
     * text does not follow the device zone.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    static {
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    }
    private boolean isShow = false;
    private Context mContext;

    public TimeSettingCell(Context context) {
        super(context);
        mContext = context;
        setOnClickListener(this);
    }

    private void setRemindTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Used only to preset the dialog; this reads the device zone, not the GMT+08:00 zone of
        // the display format.
        int minute = calendar.get(Calendar.MINUTE);
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                // Example: picking 09:30 stores ((9 - 8) * 60 + 30) * 60000 = 5,400,000 ms, which
                // is 01:30 UTC and formats as 09:30. Picks before 08:00 give negative values;
                // 02:15 stores -20,700,000 ms.
                TimeSettingCell.this.isShow = true;
                // the stored value is offset by 8 hours so that it formats (in UTC+8) back to the picked time
                setValue(((hourOfDay - 8) * 60 + minuteOfHour) * 60 * 1000L, true);
            }
        }, hour, minute, true).show();
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onClick(View view) {
        setRemindTime(mContext);
    }

    @Override
    public void setValue(Long value, boolean divider) {
        // The base class stores the value and divider first, then the inherited textView gets the
        // formatted time. The value must not be null, since it is unboxed to build the Date.
        super.setValue(value, divider);
        textView.setText(format.format(new Date(value)));
    }
}
