/*
 * Date item of type 104 whose value is a "yyyy-MM-dd" string. The display text is that string as
 * stored. getValue parses it into a Calendar, giving null for an empty date or text that cannot be
 * parsed.
 */
package com.welritor.erp.library.ui.input.erp.template;

import android.text.TextUtils;

import com.welritor.erp.library.ui.input.erp.pages.DatePage2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTemplate extends ErpCommandInput implements DatePage2 {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int getType() {
        return 104;
    }

    public Calendar getCalendar() {
        String dateString = value.getValue();
        Calendar cal = null;
        if (!TextUtils.isEmpty(dateString)) {
            Date date;
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
                // over instead of failing. Text that does not match the pattern at all leaves cal
                // null.
                date = dateFormat.parse(dateString);
                cal = Calendar.getInstance();
                cal.clear();
                cal.setTime(date);
            } catch (ParseException e) {
            }
        }
        return cal;
    }

    @Override
    public CharSequence buildDisplayText() {
        return value == null ? "" : value.getValue();
    }

    @Override
    public Object getValue() {
        return getCalendar();
    }
}
