/*
 * A week picker view: a date title above a row made of a previous arrow, a one-week-per-page pager
 * and a next arrow. It owns a WeekAdapter built from the given range. It passes cell binding, page
 * changes and day selections to an OnWeekBarListener, and shows the selected date in the title.
 * currentPage follows the pager through page-change callbacks and the arrow buttons. setDate
 * clamps a timestamp into the adapter's range and turns it into a page and a weekday index, which
 * setPosition applies to both adapter and pager. Setup ends by moving to today.
 */
package com.welritor.xsupport.weekbar.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.xsupport.weekbar.adapter.WeekAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import rx.functions.Action1;

public class WeekBar extends LinearLayout {

    private TextView titleView;
    private ImageView prevButton;
    private ImageView nextButton;
    private WeekViewPager weekViewPager;
    private WeekAdapter adapter;

    /**
     * The title pattern shows year, month and day, formatted with the default locale and time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private int currentPage;
    private int selectedPosition;
    private Toast toast;
    private OnWeekBarListener listener;

    private Calendar startDate;
    private Calendar endDate;

    public WeekBar(Context context, Calendar start, Calendar end, OnWeekBarListener listener) {
        this(context, null, start, end, listener);
    }

    public WeekBar(Context context, AttributeSet attrs, int defStyleAttr, Calendar start, Calendar end, OnWeekBarListener listener) {
        super(context, attrs, defStyleAttr);
        this.listener = listener;
        // These are stored before setup because setup builds the adapter from them. A null end
        // takes the adapter's two-month default.
        this.startDate = start;
        this.endDate = end;
        setup(context);
    }

    public WeekBar(Context context, AttributeSet attrs, Calendar start, Calendar end, OnWeekBarListener listener) {
        this(context, attrs, 0, start, end, listener);
    }

    private void setup(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout slayoutContainer = new LinearLayout(context);
        slayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(slayoutContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));


        prevButton = new ImageView(context);
        prevButton.setImageResource(R.drawable.ic_chevron_left_black_24dp);
        prevButton.setBackgroundResource(R.drawable.bar_selector);
        slayoutContainer.addView(prevButton, LayoutHelper.createLinear(30, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        weekViewPager = new WeekViewPager(context);
        // The anonymous subclass only forwards each bound cell to the bar's listener, if one is
        // set.
        adapter = new WeekAdapter(context, startDate, endDate) {

            @Override
            public void onCellBound(WeekCell weekCell, int pageIndex, int dayInWeek, int dayInWeekOfYear) {
                if (listener != null) {
                    listener.onCellBound(weekCell, pageIndex, dayInWeek, dayInWeekOfYear);
                }
            }
        };
        weekViewPager.setAdapter(adapter);
        // The page-change listener is added later, so this first jump to today's week is not
        // reported through onPageChanged.
        setDate(System.currentTimeMillis());
        slayoutContainer.addView(weekViewPager, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1.0f));

        nextButton = new ImageView(context);
        nextButton.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        nextButton.setBackgroundResource(R.drawable.bar_selector);
        slayoutContainer.addView(nextButton, LayoutHelper.createLinear(30, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));


        RxViewAction.clickNoDouble(prevButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // On page 0 a toast is shown instead of moving.
                if (currentPage > 0) {
                    currentPage--;
                    weekViewPager.setCurrentItem(currentPage);
                } else {
                    showToast("往后没有更多了");
                }
            }
        });

        RxViewAction.clickNoDouble(nextButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The last page is getCount() - 1, and moving past it shows a toast instead.
                if (currentPage < adapter.getCount() - 1) {
                    currentPage++;
                    weekViewPager.setCurrentItem(currentPage);
                } else {
                    showToast("往前没有更多了");
                }
            }
        });

        adapter.setOnSelectListener(new WeekAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position, long date) {
                // This fires on taps and also when the adapter reselects selectedPosition on a
                // newly shown page, so paging reports a day too.
                selectedPosition = position;
                titleView.setText(dateFormat.format(date));

                if (listener != null) {
                    listener.onDaySelected(currentPage, position, date);
                }
            }
        });

        weekViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Both swipes and setCurrentItem land here, which keeps currentPage in step with
                // the pager for the arrow bounds checks.
                currentPage = position;
                if (listener != null) {
                    listener.onPageChanged(currentPage);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showToast(String message) {
        // The previous toast is cancelled first, so repeated taps at an end replace the message
        // instead of queuing more toasts.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void refresh() {
        // The adapter returns POSITION_NONE, so this rebuilds all pages and binds every cell
        // again.
        adapter.notifyDataSetChanged();
    }

    public void setPosition(int page, int position) {
        this.currentPage = page;
        this.selectedPosition = position;
        adapter.setSelectedPosition(this.selectedPosition);
        // The selection is stored in the adapter before paging, so the page that becomes primary
        // picks up the new index.
        weekViewPager.setCurrentItem(this.currentPage);
        // A page that stays shown selects the new index when the pager lays it out again.
        weekViewPager.requestLayout();
    }

    public void setDate(long date) {
        long start = adapter.getStartDate().getTimeInMillis();
        long end = adapter.getEndDate().getTimeInMillis();
        if (date > end) {
            date = end;
        } else if (date < start) {
            date = start;
        }
        TimeZone zone = adapter.getStartDate().getTimeZone();
        // Adding each zone offset compares local wall-clock times, so a daylight-saving shift does
        // not move the day. For example, a start of Monday 00:00 and a date of Wednesday 15:00 of
        // the following week gives 9 days, which is page 1, position 2.
        int dayInterval = (int) ((date + zone.getOffset(date) - start - zone.getOffset(start)) / (1000 * 60 * 60 * 24));
        int page = dayInterval / 7;
        // Because end is the Sunday 00:00 that closes the last week, a date clamped to it gives
        // position 6 on the last page.
        int position = dayInterval % 7;
        setPosition(page, position);
    }

    /**
     * onCellBound runs once per cell each time a page is built. onPageChanged gets the new page
     * index. onDaySelected gets the page, the weekday index and the cell's timestamp.
     */
    public interface OnWeekBarListener {
        void onCellBound(WeekCell weekCell, int pageIndex, int dayInWeek, int dayInWeekOfYear);

        void onPageChanged(int currentPage);

        void onDaySelected(int currentPage, int position, long date);
    }
}
