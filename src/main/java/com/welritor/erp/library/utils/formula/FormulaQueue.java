/*
 * Holds a copied list of key/value update items and walks it with a cursor that starts before the
 * first item. Callers advance with hasNext and next before reading with get, mark the current item
 * through changeUpdated, and afterwards collect the marked items with getUpdatedItems.
 */
package com.welritor.erp.library.utils.formula;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FormulaQueue {

    private final List<QueueItem> mItems = new ArrayList<QueueItem>();
    /**
     * -1 means next has not been called yet, and get at this position throws
     * IndexOutOfBoundsException.
     */
    private int mCurrentPosition = -1;

    public FormulaQueue(List<QueueItem> queueItemList) {
        mItems.clear();
        if (queueItemList != null && queueItemList.size() > 0) {
            mItems.addAll(queueItemList);
        }
    }

    public void changeUpdated(boolean updated) {
        // Out-of-range positions, including the one before the first next, are ignored silently.
        if (mCurrentPosition >= 0 && mCurrentPosition < mItems.size()) {
            mItems.get(mCurrentPosition).isUpdated = updated;
        }
    }

    public QueueItem get() {
        return mItems.get(mCurrentPosition);
    }

    protected int getCurrPosition() {
        return mCurrentPosition;
    }

    protected List<QueueItem> getItems() {
        return mItems;
    }

    public List<QueueItem> getUpdatedItems() {
        List<QueueItem> items = new ArrayList<QueueItem>();
        for (QueueItem item : getItems()) {
            if (item.isUpdated) {
                items.add(item);
            }
        }
        return items;
    }

    public boolean hasNext() {
        int count = mItems == null ? 0 : mItems.size();
        return (mCurrentPosition + 1) < count;
    }

    public void next() {
        mCurrentPosition++;
    }

    public static class QueueItem {
        public final String Key;
        public final String value;
        public boolean isUpdated = false;

        public QueueItem(String key, BigDecimal value) {
            this.Key = key;
            // A null BigDecimal is stored as "0", while the String constructor keeps null as is.
            this.value = value == null ? "0" : value.toString();
        }

        public QueueItem(String key, String value) {
            this.Key = key;
            this.value = value;
        }

        public BigDecimal getDecimalValue() {
            BigDecimal dValue;
            // Null, empty or unparsable text all read as zero, so "x" gives 0.
            if (!TextUtils.isEmpty(this.value)) {
                try {
                    dValue = new BigDecimal(this.value);
                } catch (Exception ex) {
                    dValue = BigDecimal.ZERO;
                }
            } else {
                dValue = BigDecimal.ZERO;
            }
            return dValue;
        }

        public void isUpdated(boolean updated) {
            isUpdated = updated;
        }
    }
}
