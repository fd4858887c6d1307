/*
 * Forwards both arguments unchanged to ChartDataBuilder.getDateByType, so the period numbering
 * defined there is the one that applies.
 */
package com.welritor.erp.library.bi;

import java.util.Date;

public class DateRangeUtils {

    /**
     * Start (begin) or end of the period chosen at position: 1 yesterday, 2 today, 3..10 last/this
     * week, month, quarter and year; anything else gives now.
     */
    public static Date getRangeDate(boolean begin, int position) {
        return ChartDataBuilder.getDateByType(begin, position);
    }
}
