/*
 * Computes calendar boundaries (week, month, quarter and year starts and ends) relative to now or
 * to a given year, using java.util.Calendar in the default time zone. Week methods use
 * Sunday-to-Saturday weeks. Month methods rest on getMonthStartOf and getMonthEndOf, which the
 * quarter and year methods call with zero-based months. The time of day is never reset, so each
 * result keeps the current clock time or the time of the input date. formatDate renders a date as
 * yyyy-MM-dd.
 */
package com.welritor.erp.library.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static Date getNow() {
        return Calendar.getInstance().getTime();
    }

    public static Date getYesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return c.getTime();
    }

    public static int getQuarter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months run from 0 to 11, so dividing by 3 maps them onto quarters 1 to 4; May
        // (4) gives 4 / 3 + 1 = 2.
        return c.get(Calendar.MONTH) / 3 + 1;
    }

    // region 获取周起止时间


    public static Date getWeekStartByYearWeek(int year, int yearWeek) {
        // Starts at 1 January of the year, moves forward (yearWeek - 1) * 7 days, then goes back
        // to that week's Sunday. Week 1 is therefore the week holding 1 January: when 1 January is
        // a Wednesday, week 1 starts on the Sunday three days earlier, in the previous year.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        Calendar c_offset = (Calendar) calendar.clone();
        c_offset.add(Calendar.DATE, ((yearWeek - 1) * 7));
        return getWeekStart(c_offset.getTime());
    }

    public static Date getWeekStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setTime(date);
        // Sunday is set as the first day before the date, so setting DAY_OF_WEEK resolves inside a
        // Sunday-to-Saturday week whatever the locale's default. A Saturday goes back six days,
        // and a Sunday stays where it is.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c.getTime();
    }

    /**
     * Uses the same offset from 1 January as getWeekStartByYearWeek, then moves to that week's
     * Saturday.
     */
    public static Date getWeekEndByYearWeek(int year, int yearWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        Calendar c_offset = (Calendar) calendar.clone();
        c_offset.add(Calendar.DATE, ((yearWeek - 1) * 7));
        return getWeekEnd(c_offset.getTime());
    }

    public static Date getWeekEnd(Date date) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setTime(date);
        // The first day plus 6 is Saturday (1 + 6 = 7), the last day of the same week.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6);
        return c.getTime();
    }

    // region 获取月起止时间

    public static Date getMonthStartOf(Integer year, Integer month) {
        Calendar calendar = Calendar.getInstance();
        // A null year or month means the current one; months are zero-based.
        year = (year == null) ? calendar.get(Calendar.YEAR) : year;
        month = (month == null) ? calendar.get(Calendar.MONTH) : month;
        // The Calendar is lenient, so a month of -1 or 12 rolls into the adjacent year: (year, -1)
        // gives 1 December of the previous year.
        calendar.set(year, month, 1);
        return calendar.getTime();
    }

    public static Date getMonthStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getLastMonthStart() {
        Calendar calendar = Calendar.getInstance();
        // In January, MONTH - 1 is -1, which getMonthStartOf turns into December of the previous
        // year.
        return getMonthStartOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1);
    }

    public static Date getMonthEndOf(Integer year, Integer month) {
        Calendar calendar = Calendar.getInstance();
        year = (year == null) ? calendar.get(Calendar.YEAR) : year;
        month = (month == null) ? calendar.get(Calendar.MONTH) : month;
        calendar.set(year, month, 1);
        // roll moves the day without changing the month, so going back one day from the 1st wraps
        // to the month's last day; for month 1 (February) that is the 28th or the 29th.
        calendar.roll(Calendar.DATE, -1);
        return calendar.getTime();
    }

    public static Date getMonthEnd() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives this month's real length, so the day becomes the 28th, 29th, 30th
        // or 31st.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date getLastMonthEnd() {
        Calendar calendar = Calendar.getInstance();
        // In January, the -1 month becomes December of the previous year, and getMonthEndOf then
        // rolls to the 31st.
        return getMonthEndOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1);
    }

    // region 获取季度起止时间

    public static Date getQuarterStart(Integer year, Integer quarter) {
        Calendar calendar = Calendar.getInstance();
        Integer month = 0;
        // quarter is unboxed for each comparison, so a null quarter throws NullPointerException.
        // Quarters 1 to 4 map to first months 0, 3, 6 and 9; any other number uses the current
        // month, which need not start a quarter.
        if (quarter == 1) {
            month = 0;
        } else if (quarter == 2) {
            month = 3;
        } else if (quarter == 3) {
            month = 6;
        } else if (quarter == 4) {
            month = 9;
        } else {
            month = calendar.get(Calendar.MONTH);
        }

        return getMonthStartOf(year, month);
    }

    public static Date getPreviousQuarterStart(Integer year, Integer quarter) {
        Calendar calendar = Calendar.getInstance();
        Integer year_ret = year;
        Integer month = 0;
        if (quarter == 1) {
            // The quarter before quarter 1 is October to December of the previous year, so only
            // this branch changes the year.
            year_ret = year - 1;
            month = 9;
        } else if (quarter == 2) {
            month = 0;
        } else if (quarter == 3) {
            month = 3;
        } else if (quarter == 4) {
            month = 6;
        } else {
            month = calendar.get(Calendar.MONTH);
        }

        return getMonthStartOf(year_ret, month);
    }

    public static Date getQuarterEnd(Integer year, Integer quarter) {
        Calendar calendar = Calendar.getInstance();
        Integer month = 0;
        // Each quarter's last month (2, 5, 8 or 11) goes to getMonthEndOf, which finds that
        // month's last day.
        if (quarter == 1) {
            month = 2;
        } else if (quarter == 2) {
            month = 5;
        } else if (quarter == 3) {
            month = 8;
        } else if (quarter == 4) {
            month = 11;
        } else {
            month = calendar.get(Calendar.MONTH);
        }

        return getMonthEndOf(year, month);
    }

    public static Date getPreviousQuarterEnd(Integer year, Integer quarter) {
        Calendar calendar = Calendar.getInstance();
        Integer year_ret = year;
        Integer month = 0;
        if (quarter == 1) {
            // The quarter before quarter 1 ends in December of the previous year; the other
            // quarters keep the given year.
            year_ret = year - 1;
            month = 11;
        } else if (quarter == 2) {
            month = 2;
        } else if (quarter == 3) {
            month = 5;
        } else if (quarter == 4) {
            month = 8;
        } else {
            month = calendar.get(Calendar.MONTH);
        }

        return getMonthEndOf(year_ret, month);
    }


    public static Date getThisWeekStart() {
        Calendar calendar = Calendar.getInstance();
        // Goes back from today to the Sunday starting its week, so a week spanning New Year is
        // kept whole.
        return getWeekStart(calendar.getTime());
    }

    public static Date getThisWeekEnd() {
        Calendar calendar = Calendar.getInstance();
        return getWeekEnd(calendar.getTime());
    }

    public static Date getLastWeekStart() {
        Calendar calendar = Calendar.getInstance();
        // Goes back seven days from today, then to the Sunday starting that week.
        calendar.add(Calendar.DATE, -7);
        return getWeekStart(calendar.getTime());
    }

    public static Date getLastWeekEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        return getWeekEnd(calendar.getTime());
    }

    public static Date getLastYearStart() {
        Calendar c = Calendar.getInstance();
        return getMonthStartOf(c.get(Calendar.YEAR) - 1, 0);
    }

    public static Date getLastYearEnd() {
        Calendar c = Calendar.getInstance();
        // Month 11 is December, so getMonthEndOf rolls to the 31st of last year.
        return getMonthEndOf(c.get(Calendar.YEAR) - 1, 11);
    }

    public static Date getThisYearStart() {
        Calendar c = Calendar.getInstance();
        return getMonthStartOf(c.get(Calendar.YEAR), 0);
    }

    public static Date getThisYearEnd() {
        Calendar c = Calendar.getInstance();
        return getMonthEndOf(c.get(Calendar.YEAR), 11);
    }

    public static Date getThisQuarterStart() {
        Calendar c = Calendar.getInstance();
        // The year and the quarter are both taken from the same Calendar instance, so they
        // describe one moment.
        return getQuarterStart(c.get(Calendar.YEAR), getQuarter(c.getTime()));
    }

    public static Date getThisQuarterEnd() {
        Calendar c = Calendar.getInstance();
        return getQuarterEnd(c.get(Calendar.YEAR), getQuarter(c.getTime()));
    }

    public static Date getLastQuarterStart() {
        Calendar c = Calendar.getInstance();
        // For the first quarter, this reaches 1 October of the previous year through
        // getPreviousQuarterStart.
        return getPreviousQuarterStart(c.get(Calendar.YEAR), getQuarter(c.getTime()));
    }

    public static Date getLastQuarterEnd() {
        Calendar c = Calendar.getInstance();
        return getPreviousQuarterEnd(c.get(Calendar.YEAR), getQuarter(c.getTime()));
    }

    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe; a
        // null date throws NullPointerException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);

    }

}
