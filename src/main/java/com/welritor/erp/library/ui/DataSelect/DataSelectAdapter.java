/*
 * Shows the rows of an RCPDataTable as selectable list items, with a title line joined from the
 * title columns and a subtitle line of column:value pairs, followed by a load-more row drawn by
 * getViewForStreamLoading. setTable must come first: it builds the column layout and resets the
 * check map, while addRows only appends to the current table. Selection is held here as a single
 * checked row position that callers set through setChecked. Row, extra-button and load-more clicks
 * are only forwarded to the DataSelectListener by position, so the listener decides what gets
 * checked.
 */
package com.welritor.erp.library.ui.DataSelect;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableLayoutParser;
import com.welritor.erp.library.i.StreamAdapter;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.ui.TitleSubTitleItems;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;

public class DataSelectAdapter extends StreamAdapter {
    /**
     * Color passed to TextSpanHelper.orPlaceholderColor with every cell value shown in the title
     * and subtitle.
     */
    final int splitColor;
    private RCPDataTable dataTable;
    /**
     * Title and subtitle column names, built from the first non-null table and kept for every
     * later table.
     */
    private TitleSubTitleItems tableInfo;
    private DataSelectListener listener;
    /**
     * Maps row position to checked flag; setChecked keeps at most one true entry, and missing keys
     * read as false.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();
    /**
     * Read on each bind; setShowStatus does not refresh the list, so a change appears when rows
     * are next drawn.
     */
    private boolean showStatus = true;
    private Context context;

    public DataSelectAdapter(Context context, StreamStatus streamStatus) {
        this.context = context;
        splitColor = context.getResources().getColor(R.color.rcp_card_item_split_text);
        setOnStreamLoaderListener(streamStatus);
    }

    /**
     * Builds the column layout once: a null table or an existing layout leaves tableInfo
     * unchanged.
     */
    private void prepareTableInfo(RCPDataTable dataTable) {
        if (dataTable == null) {
            return;
        }
        if (tableInfo != null) {
            return;
        }
        tableInfo = TableLayoutParser.buildItemLayout(dataTable);
    }

    /**
     * Replaces the map with a false entry for each row of the current table, e.g. three rows give
     * keys 0, 1 and 2, all false; with no table the map ends up empty.
     */
    public void clearChecked() {
        checkedItems.clear();
        int size = getDataRowCount();
        for (int i = 0; i < size; i++) {
            checkedItems.append(i, false);
        }
    }

    public void setChecked(int position, boolean checked) {
        if (checked) {
            // only one row may be checked at a time
            int index = checkedItems.indexOfValue(checked);
            // Unchecks the first true entry found, e.g. with row 2 checked, setChecked(5, true)
            // leaves 2 false and 5 true. Unchecking writes false for that row only.
            if (index >= 0) {
                checkedItems.put(checkedItems.keyAt(index), false);
            }
        }
        checkedItems.put(position, checked);
        notifyDataSetChanged();
    }

    /**
     * prepareTableInfo runs before clearChecked so the check map is sized from the new table's
     * rows, and both happen before the refresh.
     */
    public void setTable(RCPDataTable table) {
        this.dataTable = table;
        prepareTableInfo(this.dataTable);
        clearChecked();
        notifyDataSetChanged();
    }

    public void setListener(DataSelectListener listener) {
        this.listener = listener;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public boolean isChecked(int position) {
        return checkedItems.get(position);
    }

    /**
     * Returning false makes ListView ask isEnabled for each position instead of treating every row
     * as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * This returns the key of the checked entry, which is the row position.
     */
    public int getCheckedPosition() {
        // Finds the first true entry; -1 means no row is checked.
        int index = checkedItems.indexOfValue(true);
        if (index < 0) {
            return -1;
        }
        return checkedItems.keyAt(index);
    }

    public int getRealPosition(int position) {
        return position;
    }

    /**
     * Does nothing until setTable has supplied a table. New rows get no check entries, which
     * isChecked reads as false.
     */
    public void addRows(RCPDataTable rows) {
        if (this.dataTable == null || rows == null) {
            return;
        }
        this.dataTable.addAllRows(rows);
        notifyDataSetChanged();
    }

    public RCPDataTable getTable() {
        return dataTable;
    }

    public int getDataRowCount() {
        // Zero rows when no table is set, so getDataItemsCount is also zero.
        return dataTable == null ? 0 : dataTable.GetDataRows().size();
    }

    /**
     * Data rows all use type 1; getItemId and isNormalEnable test for this value.
     */
    @Override
    protected int getDataItemViewType(int position) {
        return 1;
    }

    @Override
    protected int getDataItemViewTypeCount() {
        return 1;
    }

    @Override
    public int getDataItemsCount() {
        return getDataRowCount();
    }

    @Override
    public Object getItem(int i) {
        switch (getItemViewType(i)) {
            case 1:
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // A data row's id is its position, which hasStableIds reports as stable; other types get
        // -1.
        int itemViewType = getItemViewType(i);
        if (itemViewType == 1) {
            return i;
        }
        return -1;
    }

    @Override
    protected View getViewForData(int i, View convertView, ViewGroup viewGroup) {
        // Inflates only when no view is recycled; the holder cached in the view's tag avoids
        // repeated view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lib_list_item_dataselecet_main, viewGroup, false);
        }

        ViewHolderHelper.ViewHolder holder = ViewHolderHelper.getHolder(convertView);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        int index = 0;
        // Joins the values of the title columns with a placeholder between them, e.g. columns A
        // and B give value A, placeholder, value B. tableInfo must already be built, which
        // setTable does.
        for (String col : tableInfo.titleItems) {
            if (index > 0) {
                stringBuilder.append(TextSpanHelper.emptyPlaceholder());
            }
            String title = CellFormatter.getDisplayValue(dataTable, i, col);
            stringBuilder.append(TextSpanHelper.orPlaceholderColor(title, splitColor));
            index++;
        }
        holder.title.setText(stringBuilder);
        // The same builder is emptied and reused for the subtitle.
        stringBuilder.clear();
        index = 0;
        for (String col : tableInfo.subTitleItems) {
            if (index > 0) {
                stringBuilder.append(TextSpanHelper.emptyPlaceholder());
            }
            // Each subtitle part is the column name and a colon followed by the cell value, e.g.
            // Qty: and then its value.
            stringBuilder.append(String.format("%s:", col));
            String text = CellFormatter.getDisplayValue(dataTable, i, col);
            stringBuilder.append(TextSpanHelper.orPlaceholderColor(text, splitColor));
            index++;
        }
        holder.subtitle.setText(stringBuilder);

        holder.status.setVisibility(showStatus ? View.VISIBLE : View.GONE);

        boolean checked = checkedItems.get(i);
        holder.check.setChecked(checked);

        // The row position goes in the tag so the click handler reads the position this recycled
        // view currently shows.
        holder.container.setTag(i);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int index = Integer.parseInt(view.getTag().toString());
                    listener.onItemClick(index);
                }
            }
        });
        holder.extraButton.setTag(i);
        holder.extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int index = Integer.parseInt(view.getTag().toString());
                    listener.onItemExtraClick(index);
                }
            }
        });
        return convertView;
    }

    @Override
    protected View getViewForStreamLoading(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_stream_more, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText("加载更多");

        ProgressBar progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
        // While loading, the progress bar replaces the text.
        if (isStreamLoading()) {
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        View view = convertView.findViewById(R.id.more);
        // The handler is attached only while more results remain; otherwise it is removed so a
        // recycled row does not keep an old one. A true return from onLoadMore refreshes the list.
        if (streamHasMoreResults()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (listener.onLoadMore()) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            view.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only data rows count as enabled for the base adapter.
     */
    @Override
    protected boolean isNormalEnable(int position) {
        return getItemViewType(position) == 1;
    }

    /**
     * Looks up the row's views once and stores them in the view's tag for reuse.
     */
    private static class ViewHolderHelper {
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();

                View container = convertView.findViewById(R.id.lib_dataselect_main_block_middle_container);
                View status = convertView.findViewById(R.id.lib_dataselect_main_block_status);
                CheckBox check = (CheckBox) convertView.findViewById(R.id.lib_dataselect_main_block_check);
                TextView title = (TextView) convertView.findViewById(R.id.lib_dataselect_main_block_title);
                TextView subTitle = (TextView) convertView.findViewById(R.id.lib_dataselect_main_block_subtitle);
                View extraButton = convertView.findViewById(R.id.lib_dataselect_main_block_extra_button);

                holder.container = container;
                holder.status = status;
                holder.check = check;
                holder.title = title;
                holder.subtitle = subTitle;
                holder.extraButton = extraButton;

                convertView.setTag(holder);
            }
            return holder;
        }

        public static class ViewHolder {
            public View container;
            public View status;
            public CheckBox check;
            public TextView title;
            public TextView subtitle;
            public View extraButton;
        }
    }
}
