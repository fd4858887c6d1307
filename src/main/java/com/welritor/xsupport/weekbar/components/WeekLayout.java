/*
 * A horizontal row of seven WeekCells for consecutive days, with at most one cell selected.
 * addCells creates the cells, hands each one to a callback and wires its clicks to selectCell.
 * selectCell first notifies the item listener and then moves the selected background, tracking the
 * choice in selectedIndex.
 */
package com.welritor.xsupport.weekbar.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welritor.android.rx.RxException;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;

import java.util.Calendar;

import rx.functions.Action1;

public class WeekLayout extends LinearLayout {

    private ItemSelectedListener listener;
    /**
     * -1 means no cell has been selected yet.
     */
    private int selectedIndex = -1;

    public WeekLayout(Context context) {
        this(context, null);
    }

    public WeekLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void addCells(Calendar startTime, CellCreatedListener createdListener) {
        for (int i = 0; i < 7; i++) {
            WeekCell wCell = new WeekCell(getContext());

            Calendar cell = Calendar.getInstance();
            cell.setTimeInMillis(startTime.getTimeInMillis());
            // Adding to DAY_OF_YEAR rolls over month and year ends. For example, December 30 plus
            // 2 gives January 1.
            cell.add(Calendar.DAY_OF_YEAR, i);
            wCell.setTime(cell.getTimeInMillis());

            if (createdListener != null) {
                // The callback runs before addView, so each cell is set up before it joins the
                // row.
                createdListener.onCellCreated(wCell, i);
            }

            addView(wCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));

            final int index = i;
            RxViewAction.clickNoDouble(wCell).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    selectCell(index);
                }
            });
        }
    }

    public boolean selectCell(int cellIndex) {
        // This returns false until addCells has filled the row. WeekAdapter.setPrimaryItem treats
        // false as "retry later".
        if (getChildCount() != 7) {
            return false;
        }
        WeekCell cell = (WeekCell) getChildAt(cellIndex);
        long time = cell.getTime();
        // The listener is told on every call that gets this far, including repeats of the index
        // already selected.
        if (listener != null) {
            listener.onItemSelected(cellIndex, time);
        }
        if (cellIndex == selectedIndex) {
            return true;
        }
        if (cellIndex < 0 || cellIndex > 6) {
            throw new RxException("index不能小于0或者大于6");
        }

        WeekCell wLastCell;
        // The previous cell's background is cleared before the new one is marked, so only one cell
        // shows as selected.
        if (selectedIndex != -1) {
            wLastCell = (WeekCell) getChildAt(selectedIndex);
            wLastCell.setIfSelected(false);
        }

        cell.setIfSelected(true);
        selectedIndex = cellIndex;

        return true;
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface CellCreatedListener {
        void onCellCreated(WeekCell wCell, int dayInWeek);
    }

    public interface ItemSelectedListener {
        void onItemSelected(int position, long date);
    }
}
