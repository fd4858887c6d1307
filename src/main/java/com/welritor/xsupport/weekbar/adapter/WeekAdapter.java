/*
 * A pager adapter in which each page is one week of seven day cells, counted from a start date
 * moved back to a Monday. The constructor works out the aligned start and end dates and the page
 * count from the given range, which defaults to two months either side of now. createPage fills a
 * WeekLayout after its first layout, reports each cell through onCellBound and applies the shared
 * selectedPosition. A tap on any page stores the tapped index and forwards it to OnSelectListener.
 * setPrimaryItem makes a newly shown page select that same weekday index. Because getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.welritor.xsupport.weekbar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.welritor.android.rx.RxException;
import com.welritor.xsupport.weekbar.components.WeekCell;
import com.welritor.xsupport.weekbar.components.WeekLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class WeekAdapter extends PagerAdapter {

    private Context context;
    private WeekLayout currentPage;
    /**
     * -1 means the current primary page has not yet applied the selection. setSelectedPosition
     * resets it to force a reapply.
     */
    private int currentPosition = -1;
    private Calendar startDate;
    private Calendar endDate;

    private int pageCount;
    private OnSelectListener onSelectListener;
    /**
     * The weekday index (0 to 6) shared by all pages. It starts at 0, so the first day is selected
     * unless this changes. createPage skips selecting when it is -1.
     */
    private int selectedPosition;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm:ss");


    public WeekAdapter(Context context, Calendar start, Calendar end) {
        this.context = context;
        // computePageCount also sets startDate and endDate. getStartDate, getEndDate and
        // createPage all depend on those fields.
        pageCount = computePageCount(start, end);
        notifyDataSetChanged();
    }

    private int computePageCount(Calendar start, Calendar end) {
        // The order check runs only when both ends are given. Equal ends are accepted.
        if (start != null && end != null && start.compareTo(end) > 0) {
            throw new RxException("start time 大于 end time");
        }

        long today = System.currentTimeMillis();
        if (start == null) {
            start = Calendar.getInstance();
            start.setTimeInMillis(today);
            start.add(Calendar.MONTH, -2);
        }

        if (end == null) {
            end = Calendar.getInstance();
            end.setTimeInMillis(today);
            end.add(Calendar.MONTH, 2);
        }


        startDate = new GregorianCalendar();
        startDate.setFirstDayOfWeek(Calendar.MONDAY);
        startDate.setTimeInMillis(start.getTimeInMillis());
        // Because the week starts on Monday, setting DAY_OF_WEEK to MONDAY moves to the Monday on
        // or before the start. For example, Wednesday the 10th becomes Monday the 8th at 00:00.
        startDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);


        endDate = new GregorianCalendar();
        endDate.setFirstDayOfWeek(Calendar.MONDAY);
        endDate.setTimeInMillis(end.getTimeInMillis());
        // The date moves to the Saturday of its Monday-first week, and adding one day gives the
        // following Sunday at 00:00. For example, Wednesday the 10th gives Saturday the 13th and
        // then Sunday the 14th.
        endDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
        endDate.add(Calendar.DAY_OF_YEAR, 1);

        // Rounding absorbs an hour gained or lost at a daylight-saving change. The +1 counts the
        // final Sunday. For example, Monday the 8th to Sunday the 14th is 6 days apart, which
        // gives 7 days and 1 page.
        int days = (int) Math.round((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / (double) (1000 * 60 * 60 * 24)) + 1;
        // The range runs from a Monday to a Sunday, so the day count is a whole multiple of 7 and
        // this division leaves no remainder.
        int pageCount = days / 7;

        Log.e("_date", String.format("start：%s end：%s days：%d", dateFormat.format(startDate.getTimeInMillis()), dateFormat.format(endDate.getTimeInMillis()), pageCount));

        return pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so refresh via notifyDataSetChanged destroys and
        // recreates pages and runs onCellBound again.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPage = (WeekLayout) object;
        // If selectCell returns false because the page's cells are not built yet, currentPosition
        // is left alone. A later setPrimaryItem call for the same page then retries.
        if (currentPosition != position && currentPage.selectCell(selectedPosition)) {
            currentPosition = position;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view is all the teardown done; the page's listeners go with it.
        container.removeView((View) object);
    }

    /**
     * dayInWeek is 0 to 6, and dayInWeekOfYear is page * 7 + dayInWeek, the number of days since
     * startDate. For example, page 2, day 3 gives 17.
     */
    public abstract void onCellBound(WeekCell weekCell, int pageIndex, int dayInWeek, int dayInWeekOfYear);

    public View createPage(ViewGroup container, final int page) {
        final WeekLayout weekLayout = new WeekLayout(context);
        weekLayout.setOrientation(LinearLayout.HORIZONTAL);

        weekLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the cells of a page are built only once, on its
                // first global layout.
                weekLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Calendar startTime = Calendar.getInstance();
                // For example, page 3 gives firstDay 21, so startTime is startDate plus 21 days,
                // the Monday of the fourth week.
                final int firstDay = page * 7;
                startTime.setTimeInMillis(startDate.getTimeInMillis());
                startTime.add(Calendar.DAY_OF_YEAR, firstDay);


                weekLayout.addCells(startTime, new WeekLayout.CellCreatedListener() {

                    @Override
                    public void onCellCreated(WeekCell wCell, int dayInWeek) {
                        onCellBound(wCell, page, dayInWeek, firstDay + dayInWeek);
                    }
                });

                // The item listener is attached only after this call, so this first selection does
                // not reach OnSelectListener.
                if (selectedPosition != -1) {
                    weekLayout.selectCell(selectedPosition);
                }

                weekLayout.setOnItemSelectedListener(new WeekLayout.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, long date) {
                        // The index is stored for the whole adapter, so pages built or shown later
                        // select the same weekday.
                        selectedPosition = position;
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(position, date);
                        }
                    }
                });
            }
        });

        container.addView(weekLayout);
        return weekLayout;
    }


    public Calendar getStartDate() {
        return startDate;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The primary page selects the new index at its next setPrimaryItem, even if it stays.
        currentPosition = -1;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(int position, long date);
    }

    public Calendar getEndDate() {
        return endDate;
    }
}
