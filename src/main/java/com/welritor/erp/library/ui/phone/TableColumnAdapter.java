/*
 * Shows one data table's columns as caption and value rows in an Android list, one row per column,
 * grouped into titled sections. setData stores the table and display mode and clears positions.
 * buildSections then fills positions with column indices in display order and returns section
 * headers with their start offsets, for use by a SectionWrapperAdapter. getView maps a list
 * position through positions to a column index, then reads that column's TITLE and its cell
 * display text from the same table. setData must run before the list is drawn, because getCount
 * and getView depend on positions.
 */
package com.welritor.erp.library.ui.phone;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.utils.TableCellUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableColumnAdapter extends BaseAdapter {

    /**
     * Keeps the two TextViews of a row in the view's tag, so a recycled view skips findViewById.
     */
    private static class ViewHolders {

        public static class ViewHolder {
            public TextView captionView;
            public TextView valueView;
        }

        /**
         * The first call for a view builds the holder and stores it as the tag, and later calls
         * return that holder. This assumes the tag is either null or a ViewHolder.
         */
        public static ViewHolder getHolder(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.captionView = (TextView) view.findViewById(R.id.list_item_white_caption);
                viewHolder.valueView = (TextView) view.findViewById(R.id.list_item_white_value);
                view.setTag(viewHolder);
            }
            return viewHolder;
        }

        public static void bind(ViewHolder viewHolder, String caption, String cellValue) {
            viewHolder.captionView.setText(caption);
            viewHolder.valueView.setText(cellValue);
        }
    }

    private RCPDataTable table;
    private int displayMode;
    /**
     * Maps each list position to a column index. It is cleared in setData and filled by
     * buildSections.
     */
    private List<Integer> positions = new ArrayList<>();

    private Context context;

    public TableColumnAdapter(Context context) {
        this.context = context;
    }

    /**
     * Makes one empty group per title, then walks the columns in tab order and uses each column's
     * ALIGNSTYLE, parsed as an int, as its group index. For example, "Main,Detail" gives two
     * groups, and a column with ALIGNSTYLE "1" goes to "Detail". A non-numeric or out-of-range
     * value throws, and setData catches it.
     */
    private ArrayList<Pair<String, List<Integer>>> groupColumnsByAlignment(RCPDataTable dataTable) {
        ArrayList<Pair<String, List<Integer>>> groups = new ArrayList<>();
        // group titles come from the comma separated TABINFORMATION property
        String extendCaption = dataTable.ExtendedPropertites.get("TABINFORMATION");
        if (extendCaption == null) {
            extendCaption = "";
        }
        // With no comma, the whole string is the only title, so a missing property gives one group
        // titled "".
        String[] alignmentTitles = new String[]{extendCaption};
        if (extendCaption.contains(",")) {
            alignmentTitles = extendCaption.split(",");
        }
        //init groups
        for (int i = 0; i < alignmentTitles.length; ++i) {
            groups.add(new Pair<>(alignmentTitles[i], new ArrayList<Integer>()));
        }
        // ALIGNSTYLE of each column is the index of its group
        if (dataTable.GetDataRows().size() > 0) {
            ArrayList<Integer> tabOrder = TableCellUtils.getTabOrder(dataTable, false);
            int count = tabOrder.size();
            for (int i = 0; i < count; ++i) {
                int idx = tabOrder.get(i);
                String alignStyle = dataTable.GetColExtendedPropertity(idx).get("ALIGNSTYLE");
                if (alignStyle != null && alignStyle.length() > 0) {
                    int group = Integer.parseInt(alignStyle);
                    groups.get(group).second.add(idx);
                }
            }
        }
        return groups;
    }

    private SectionWrapperAdapter.Section[] buildSections() {
        HashMap<String, ArrayList<Integer>> groups = new HashMap<>();

        ArrayList<Pair<String, List<Integer>>> groupedData = groupColumnsByAlignment(table);
        for (Pair<String, List<Integer>> pair : groupedData) {
            if (pair.second.size() > 0) {
                // Groups with the same title are merged into one entry. Section order follows
                // HashMap iteration, not the order of the TABINFORMATION titles.
                if (!groups.containsKey(pair.first)) {
                    groups.put(pair.first, new ArrayList<Integer>());
                }
                groups.get(pair.first).addAll(pair.second);
            }
        }

        List<SectionWrapperAdapter.Section> sections = new ArrayList<>();
        // With no grouped columns, positions is filled with every column index and no sections
        // are returned.
        if (groups.size() <= 0) {
            // The fallback lists columns 0 to count-1 in natural order.
            int rCount = table.ColumnExtendedPropertites.size();
            for (int i = 0; i < rCount; ++i) {
                positions.add(i);
            }
        } else {
            for (Map.Entry<String, ArrayList<Integer>> item : groups.entrySet()) {
                ArrayList<Integer> group = item.getValue();
                final int itemCount = group.size();
                if (itemCount > 0) {
                    // The start offset is positions.size() before the group is added. For example,
                    // groups of 3 and 2 columns start at 0 and 3.
                    sections.add(new SectionWrapperAdapter.Section(positions.size(), item.getKey().toString()));
                    positions.addAll(group);
                }
            }

        }
        return sections.toArray(new SectionWrapperAdapter.Section[sections.size()]);
    }

    public Integer getRowIndex(int position) {
        int count = positions.size();
        if (position < 0 || position >= count) {
            // Out-of-range positions give -1 instead of throwing.
            return -1;
        }

        return positions.get(position);

    }

    public SectionWrapperAdapter.Section[] setData(RCPDataTable dataTable, int displayMode) {
        this.table = dataTable;
        this.displayMode = displayMode;
        positions.clear();

        SectionWrapperAdapter.Section[] sections = new SectionWrapperAdapter.Section[0];
        // A null table or a table with no rows leaves positions empty, so the list shows nothing.
        // An exception from buildSections is printed, and an empty section array is returned.
        if (this.table != null && this.table.GetDataRows().size() > 0) {
            try {
                sections = buildSections();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sections;
    }

    @Override
    public int getCount() {
        return positions == null ? 0 : positions.size();
    }

    @Override
    public Object getItem(int position) {
        return getRowIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_white_caption_value, viewGroup, false);
        }
        ViewHolders.ViewHolder viewHolder = ViewHolders.getHolder(view);

        // The list position selects a column index, and that index picks both the TITLE property
        // and the displayed cell.
        int rowIdx = positions.get(position);

        String caption = table.ColumnExtendedPropertites.get(rowIdx).get("TITLE");
        String cellValue = TableCellUtils.getCellDisplay(table, displayMode, rowIdx);

        ViewHolders.bind(viewHolder, caption, cellValue);
        return view;
    }
}
