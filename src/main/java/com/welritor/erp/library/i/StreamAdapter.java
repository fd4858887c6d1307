/*
 * Adds an optional trailing loading row to a list adapter whose data rows come from subclasses.
 * The loading state is read through a StreamStatus installed with setOnStreamLoaderListener.
 * getCount, getItemViewType, isEnabled and getView all decide loading versus data with the same
 * test on position against getDataItemsCount(). Subclasses supply data views, data view types and
 * enablement.
 */
package com.welritor.erp.library.i;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class StreamAdapter extends BaseAdapter {
    /**
     * Reserved for the loading row. Data view types must avoid 0, or isEnabled and getView treat
     * that data row as the loading row.
     */
    protected static final int VIEW_TYPE_LOADING = 0;

    /**
     * While null, every status query returns false (or null), so no loading row is added.
     */
    private StreamStatus streamStatus;

    public abstract int getDataItemsCount();

    protected boolean streamHasMoreResults() {
        return streamStatus != null ? streamStatus.streamHasMoreResults() : false;
    }

    public boolean isStreamLoading() {
        return streamStatus != null ? streamStatus.isStreamLoading() : false;
    }

    public boolean streamHasError() {
        return streamStatus != null ? streamStatus.streamHasError() : false;
    }

    public boolean streamFirstLoad() {
        return streamStatus != null ? streamStatus.streamFirstLoad() : false;
    }

    public String streamError() {
        return streamStatus != null ? streamStatus.streamError() : null;
    }

    @Override
    public int getCount() {
        int size = getDataItemsCount();
        // With no data items the loading row is never shown; for example, 5 items while loading
        // gives 6 rows, and position 5 is the loading row.
        if (size > 0) {
            // one extra row for the loading indicator
            if (isStreamLoading() || streamHasMoreResults()) {
                size++;
            }
        }
        return size;
    }

    @Override
    public int getViewTypeCount() {
        // The extra type is the loading row, so data types should span 1 to
        // getDataItemViewTypeCount().
        return getDataItemViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getDataItemsCount()) {
            return VIEW_TYPE_LOADING;
        }
        return getDataItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // The loading row can never be clicked; data rows defer to the subclass.
        return getItemViewType(position) == VIEW_TYPE_LOADING ? false : isNormalEnable(position);
    }

    protected abstract boolean isNormalEnable(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return (getItemViewType(position) == VIEW_TYPE_LOADING ? getViewForStreamLoading(position, convertView, parent) : getViewForData(position, convertView, parent));
    }

    protected abstract View getViewForStreamLoading(int position, View convertView, ViewGroup parent);

    protected abstract View getViewForData(int position, View convertView, ViewGroup parent);

    protected abstract int getDataItemViewType(int position);

    protected abstract int getDataItemViewTypeCount();

    public void setOnStreamLoaderListener(StreamStatus onStreamStatus) {
        streamStatus = onStreamStatus;
    }
}
