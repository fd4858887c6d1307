/*
 * Feeds a RecyclerView with one cell per row of an RCPDataTable, plus a trailing "more" row while
 * the StreamStatus loader is loading or reports more results. bindData replaces the table and
 * resets the selection, and appendData grows it. Selection lives in a SparseBooleanArray keyed by
 * position. Check clicks go through postItemSelectedChangedDelegate and setSelected, and each
 * selection change calls notifyDataSetChanged so cells rebind with their new check state. The more
 * row calls the delegate's loadMore, and the stream accessors fall back to false or null when no
 * loader was given.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DataSelectAdapter extends RecyclerView.Adapter {
    /**
     * Colour passed with each title and subtitle value to TextSpanHelper.orPlaceholderColor.
     */
    protected static final int nullColor = 0xfff5f5f5;
    protected DataSelectItemBlock dataSelectItemBlock;
    /**
     * Multiple selection is on unless setIsMultipleSelected turns it off.
     */
    protected boolean isMultiple = true;
    private RCPDataTable data;
    private Context context;
    private DataSelectAdapterDelegate adapterDelegate;
    /**
     * Maps position to checked state; a position with no entry reads as unchecked.
     */
    private SparseBooleanArray selectedItems;
    private StreamStatus loader;
    private DataSelectCustomDelegate customDelegate;

    public DataSelectAdapter(Context context, StreamStatus loader) {
        this.selectedItems = new SparseBooleanArray();
        this.context = context;
        this.loader = loader;
    }

    /**
     * The item block is built only once, from the first non-null table, and later tables reuse it.
     */
    private void ensureItemBlock(RCPDataTable result) {
        if (result != null && dataSelectItemBlock == null) {
            dataSelectItemBlock = DataSelectItemBlock.create(result);
        }
    }

    /**
     * Appends only when a table is already bound. Selection entries for the new rows are not
     * added, but isChecked reads missing keys as unchecked.
     */
    public void appendData(RCPDataTable data) {
        if (this.data != null && data != null) {
            this.data.addAllRows(data);
            notifyDataSetChanged();
        }
    }

    public void bindData(RCPDataTable data) {
        this.data = data;
        ensureItemBlock(this.data);
        // Rebinding drops every previous selection, because positions may now refer to different
        // rows.
        initSelected();
        notifyDataSetChanged();
    }

    public RCPDataTable getBindData() {
        return data;
    }

    protected RCPDataTable getData() {
        return data;
    }

    public int getDataCount() {
        return this.data == null ? 0 : this.data.GetDataRows().size();
    }

    /**
     * @param position positionInView
     * @return data row index
     */
    public int getDataRowIndex(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Example: 10 rows while loading gives 11, the extra being the more row. 10 rows that are
        // not loading and have no more results give 10. Zero rows always give 0, so the more row
        // never shows on an empty list.
        int count = getDataCount();
        if (count > 0) {
            count++;// add for addMore
            if (!isStreamLoading() && !streamHasMoreResults()) {
                count--; // nodata
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int count = getDataCount();
        // Positions below the row count are data cells (type 0); the one position after them is
        // the more row (type 1).
        if (position < count) {
            return 0;
        }
        return 1;
    }

    public int getPositionForDataRowIndex(int index) {
        return index;
    }

    /**
     * Returns only keys whose value is true, in the SparseBooleanArray's ascending key order.
     */
    public List<Integer> getSelectedItem() {
        List<Integer> data = new ArrayList<>();
        int size = selectedItems.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (selectedItems.valueAt(i)) {
                    int key = selectedItems.keyAt(i);
                    data.add(key);
                }
            }
        }
        return data;
    }

    /**
     * Resets {@link #selectedItems} to unselected for every data row.
     */
    public void initSelected() {
        this.selectedItems.clear();
        int count = getDataCount();
        for (int i = 0; i < count; i++) {
            // append is used because the keys arrive in ascending order.
            selectedItems.append(i, false);
        }
    }

    protected boolean isChecked(int position) {
        return selectedItems.indexOfKey(position) < 0 ? false : selectedItems.get(position);
    }

    public boolean isEmpty() {
        return getDataCount() <= 0;
    }

    public boolean isSelected(int position) {
        return this.isChecked(position);
    }

    public boolean isStreamLoading() {
        return loader != null ? loader.isStreamLoading() : false;
    }

    /**
     * Builds the title from the block's titleItems, joined by a placeholder span. The subtitle is
     * built from "name:value" pairs for subTitleItems, and the bubble values come from the block.
     * Then the cell is filled and wired.
     */
    protected void onBindDataViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final DataSelectCell cell = (DataSelectCell) holder.itemView;
        cell.setMultiCheck(isMultiple);

        SpannableStringBuilder titleStr = new SpannableStringBuilder();
        int index = 0;
        for (String title : this.dataSelectItemBlock.titleItems) {
            if (index > 0) {
                titleStr.append(TextSpanHelper.emptyPlaceholder());
            }
            CharSequence displayValue = CellFormatter.getDisplayValue(data, position, title);
            titleStr.append(TextSpanHelper.orPlaceholderColor(displayValue, nullColor));
            index++;
        }
        final SpannableStringBuilder subTitle = new SpannableStringBuilder();
        index = 0;
        for (String st : this.dataSelectItemBlock.subTitleItems) {
            if (index > 0) {
                subTitle.append(TextSpanHelper.emptyPlaceholder());
            }
            String fieldName = String.format("%s:", st);
            subTitle.append(fieldName);
            CharSequence fieldValue = CellFormatter.getDisplayValue(data, position, st);
            subTitle.append(TextSpanHelper.orPlaceholderColor(fieldValue, nullColor));
            index++;
        }
        LinkedHashMap<String, String> bubbleValue = this.dataSelectItemBlock.createBubbleValues(data, position);
        cell.setTextAndValue(titleStr, subTitle, bubbleValue, isChecked(position), true);

        // The listener captures the position at bind time; selection changes call
        // notifyDataSetChanged, so cells get rebound with fresh listeners.
        cell.setDataSelectDelegate(new DataSelectCell.DataSelectMainDelegate() {
            @Override
            public void onCheckClick() {
                postItemSelectedChangedDelegate(position);
            }

            @Override
            public void onMoreClick() {
                if (adapterDelegate != null) {
                    adapterDelegate.onItemMoreClick(position);
                }
            }
        });
        // The custom delegate runs last, so its changes to the cell override the default binding.
        if (customDelegate != null) {
            customDelegate.onCustomCell(cell, data, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            onBindDataViewHolder(holder, position);
        } else if (viewType == 1) {
            DataSelectMoreCell more = (DataSelectMoreCell) holder.itemView;
            // The more row shows the current loading state.
            more.setValue(isStreamLoading());
            if (streamHasMoreResults()) {
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks while a load is running are ignored. A load needs both a loader
                        // and a delegate, and the list refreshes only if loadMore returns true.
                        if (isStreamLoading()) {
                            return;
                        }
                        if (loader != null && adapterDelegate != null) {
                            if (adapterDelegate.loadMore()) {
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else {
                // With no more results the click listener is cleared, so a recycled more row stops
                // loading.
                more.setOnClickListener(null);
            }
        }
    }

    protected Holder onCreateDataViewHolder(ViewGroup parent) {
        DataSelectCell cell = new DataSelectCell(parent.getContext());
        cell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 returns null.
        Holder holder = null;
        if (viewType == 0) {
            holder = onCreateDataViewHolder(parent);
        } else if (viewType == 1) {
            DataSelectMoreCell moreCell = new DataSelectMoreCell(parent.getContext());
            moreCell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new Holder(moreCell);
        }
        return holder;
    }

    protected void postItemSelectedChangedDelegate(int position) {
        // Toggles or sets the selection first; only single mode also reports the position to the
        // delegate.
        setSelected(position);
        if (!isMultiple && adapterDelegate != null) {
            adapterDelegate.onItemSelected(position);
        }
    }

    /**
     * Sets an explicit state. In single mode every entry is cleared first, so passing false leaves
     * nothing selected.
     */
    public void selected(int position, boolean isChecked) {
        if (isMultiple) {
            selectedItems.put(position, isChecked);
        } else {
            selectedItems.clear();
            if (isChecked) {
                selectedItems.put(position, isChecked);
            }
        }
        notifyDataSetChanged();
    }

    public void setCustomDelegate(DataSelectCustomDelegate delegate) {
        this.customDelegate = delegate;
    }

    public void setDataSelectAdapterDelegate(DataSelectAdapterDelegate delegate) {
        this.adapterDelegate = delegate;
    }

    public void setIsMultipleSelected(boolean different) {
        this.isMultiple = different;
    }

    /**
     * Multiple mode toggles the position, treating a missing entry as unchecked. Single mode clears
     * every other entry and marks this position true.
     */
    public void setSelected(int position) {
        if (isMultiple) {
            if (selectedItems.indexOfKey(position) < 0) {
                selectedItems.put(position, true);
            } else {
                selectedItems.put(position, !selectedItems.get(position));
            }
        } else {
            selectedItems.clear();
            selectedItems.put(position, true);
        }
        notifyDataSetChanged();
    }

    public String streamError() {
        // With no loader there is no error text.
        return loader != null ? loader.streamError() : null;
    }

    public boolean streamFirstLoad() {
        return loader != null ? loader.streamFirstLoad() : false;
    }

    public boolean streamHasError() {
        return loader != null ? loader.streamHasError() : false;
    }

    protected boolean streamHasMoreResults() {
        return loader != null ? loader.streamHasMoreResults() : false;
    }

    public interface DataSelectAdapterDelegate {
        void onItemSelected(int position);

        void onItemMoreClick(int position);

        boolean loadMore();
    }

    protected static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
