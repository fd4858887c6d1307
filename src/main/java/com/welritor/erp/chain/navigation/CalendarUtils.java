/*
 * Date helpers: static methods give the first or last day of a month, and an instance formats the
 * moment it was created.
 */
package com.welritor.erp.chain.navigation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    /**
     * Index 0 is Sunday, so Calendar.DAY_OF_WEEK minus one picks the matching name.
     */
    public static final String[] weekNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Calendar calendar;

    public CalendarUtils() {
        calendar = Calendar.getInstance();
    }

    public static CalendarUtils newInstance(){
        return new CalendarUtils();
    }

    /**
     * 获取本月第一天
     */
    public static Date getFirstDayOfMonth(Integer yearParam, Integer monthParam) {
        Date firstDay = getFirstDayOfMonthCalendar(yearParam, monthParam).getTime();
        return firstDay;
    }

    /**
     * 获取本月第一天
     */
    public static Calendar getFirstDayOfMonthCalendar(Integer yearParam, Integer monthParam) {

        Calendar cal = Calendar.getInstance();
        Integer year = yearParam == null ? cal.get(Calendar.YEAR) : yearParam;
        // A null year or month falls back to the current one; month is zero-based as in
        // Calendar.MONTH, and the time of day stays at the current time.
        Integer month = monthParam == null ? cal.get(Calendar.MONTH) : monthParam;

        cal.set(year, month, 1);

        return cal;
    }

    /**
     * 获取本月最后一天
     */
    public static Date getLastDayOfMonth(Integer yearParam, Integer monthParam) {

        Date lastDay = getLastDayOfMonthCalendar(yearParam, monthParam).getTime();
        return lastDay;
    }

    /**
     * 获取本月最后一天
     */
    public static Calendar getLastDayOfMonthCalendar(Integer yearParam, Integer monthParam) {
        Calendar cal = Calendar.getInstance();
        Integer year = yearParam == null ? cal.get(Calendar.YEAR) : yearParam;
        Integer month = monthParam == null ? cal.get(Calendar.MONTH) : monthParam;

        cal.set(year, month, 1);
        // Rolling day 1 back by one wraps within the same month without changing it, which lands
        // on its last day: year 2024, month 1 gives February 29.
        cal.roll(Calendar.DATE, -1);
        return cal;
    }

    public String formatNow() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm ");
        // Formats the calendar captured in the constructor, not the time of this call.
        return dateFormat.format(calendar.getTime());
    }
}
