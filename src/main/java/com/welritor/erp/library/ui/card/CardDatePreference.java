/*
 * Keeps a date string in mValue and mirrors it into the summary. A tap opens a DatePickerDialog
 * seeded from that string. A picked date is formatted back and stored only if the change listener
 * accepts it.
 */
package com.welritor.erp.library.ui.card;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date held as "yyyy-MM-dd" text and picked in a DatePickerDialog; the value is shown as the
 * summary.
 */
public class CardDatePreference extends CardPreference {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private String mValue;

    public CardDatePreference(Context context) {
        super(context);
    }

    public void setValue(String value) {
        mValue = value;
        setSummary(value);
    }

    /**
     * The picker opens on the current value, or on today when the value is empty or unreadable.
     */
    @Override
    protected void onClick() {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(mValue)) {
            try {
                // Locale.US keeps parsing independent of the device locale, and a failed parse
                // leaves the calendar at the current time set by getInstance.
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(mValue));
            } catch (ParseException ignored) {
            }
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1: year Y, month index 2 and day 5
                // give "Y-03-05", with the year padded to four digits.
                String value = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                // callChangeListener lets a listener veto the value; on false, neither mValue nor
                // the summary changes.
                if (callChangeListener(value)) {
                    setValue(value);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
