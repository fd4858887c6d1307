/*
 * Calendar helper that compares two instants by calendar day; both Date arguments must be
 * non-null, since setTime dereferences them.
 */
package com.welritor.erp.chain.navigation;

import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {

    /**
     * True when both dates fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        // Year is compared too, so day 1 of two different years is not the same day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
