/*
 * Shows the rows of a bill table as cards in a CollectionView, each with up to three colored tags
 * and a title line and a subtitle line. loadRows takes a layout string that names the tag, title
 * and subtitle columns, and every bind method reads those rows, so it must run before binding.
 * loadData and updateData install or extend the table and return an inventory: one group of data
 * items, or one group per date, plus an optional single load-more item driven by the loader's
 * state. applyFilter runs a substring search through an Android Filter, then stores the matching
 * rows as (row, column) pairs. When a listener is set, the search also pushes a rebuilt inventory
 * to it, and click and load-more events go back through that listener.
 */
package com.welritor.erp.library.ui.bill.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.extend.widget.CollectionView;
import com.welritor.erp.extend.widget.CollectionViewCallbacks;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.bill.BillDataLoader;
import com.welritor.erp.library.ui.bill.BillDataTable;
import com.welritor.erp.library.ui.bill.PeriodType;
import com.welritor.erp.library.ui.UiUtils;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.JsonUtils;
import com.welritor.rcp.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BillBriefAdapter implements CollectionViewCallbacks {

    /**
     * The loader may be null; the three stream helpers then report false, so no load-more item is
     * counted.
     */
    private final BillDataLoader stream;
    private BillTableModel dataSource;
    private SearchFilter filter;
    private CharSequence filterText;
    private boolean filterActive;
    private int displayColumns = 1;
    private BriefListener listener;
    /**
     * Parsed layout: index 0 holds the tag column names and indexes 1 and 2 the title and subtitle
     * column names; further rows are never shown.
     */
    protected final List<String[]> rows = new ArrayList<>();
    private final List<String> searchColumns = new ArrayList<>();
    /**
     * Filter hits in filtered order, each pairing a data row index with the first search column
     * that matched it; filtered positions map to table rows through this list.
     */
    private final List<Pair<Integer, String>> filteredItems = new ArrayList<>();
    /**
     * Grouping by date applies only when this names a column whose data type is "DATE".
     */
    private String dateColumn;
    private PeriodType dateMode;

    public BillBriefAdapter(BillDataLoader stream) {
        this.stream = stream;
    }

    /**
     * Picks a year-and-month pattern for MONTH, a pattern with the weekday for WEEK, and a full
     * date otherwise. Rows that format alike share a group header. A new SimpleDateFormat is built
     * on each call.
     */
    private String formatDate(int rowIndex, String columnName, PeriodType periodType) {
        String format = "yyyy年MM月dd日";
        if (periodType == PeriodType.MONTH) {
            format = "yyyy年MM月";
        } else if (periodType == PeriodType.WEEK) {
            format = "yyyy年MM月dd日 星期E";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d = JsonUtils.toDate(dataSource.getValue(rowIndex, columnName));
        return sdf.format(d);
    }

    /**
     * Sets the text, then gives it a left marker: a filled rectangle sized from the tag
     * dimensions. The color is set after the drawable is attached, which still takes effect
     * because the view keeps that same drawable and its paint.
     */
    private void bindTagView(Context context, View container, int viewId, CharSequence text, int color) {
        TextView textView = (TextView) container.findViewById(viewId);
        textView.setText(text);

        ShapeDrawable d = new ShapeDrawable(new RectShape());
        int markerWidth = context.getResources().getDimensionPixelSize(R.dimen.bill_tag_width);
        int markerHeight = context.getResources().getDimensionPixelSize(R.dimen.bill_tag_height);
        d.setIntrinsicWidth(markerWidth);
        d.setIntrinsicHeight(markerHeight);
        d.getPaint().setStyle(Paint.Style.FILL);
        textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        d.getPaint().setColor(color);
    }

    private void hideTagView(View container, int viewId) {
        TextView textView = (TextView) container.findViewById(viewId);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    /**
     * While filtering, only matches count and no load-more item is added. Otherwise one extra item
     * is counted for an error, for more results, or for loading with no rows yet. Example: 20 rows
     * with more results gives 21, and loading with 0 rows gives 1.
     */
    public int getItemCount() {
        int res;
        if (isFiltering()) {
            res = getFilteredCount();
        } else {
            int count = getDataCount();
            res = count + ((isStreamLoading() && getDataCount() == 0) || hasMoreStreamResults() || hasStreamError() ? 1 : 0);
        }
        return res;
    }

    private void setFilteredItems(List<Pair<Integer, String>> items) {
        filteredItems.clear();
        if (items != null && items.size() > 0) {
            filteredItems.addAll(items);
        }
    }

    /**
     * rowIndex here is a position in the filtered list, not a table row.
     */
    private boolean isFilteredValue(int rowIndex, String columnName) {
        Pair<Integer, String> pair = filteredItems.get(rowIndex);
        return TextUtils.equals(pair.second, columnName);
    }

    /**
     * Builds the groups that CollectionView lays out. In date mode, neighboring rows with the same
     * label join one group. Labels A, A, B give group A (start 0, count 2) and group B (start 2,
     * count 1), so a date seen again after a gap opens a new group. While filtering, starts are
     * filtered positions and bindCollectionItemView maps them back to rows.
     */
    private CollectionView.Inventory buildInventory() {
        boolean filtering = isFiltering();

        CollectionView.Inventory inventory = new CollectionView.Inventory();

        CollectionView.InventoryGroup group = null;
        // With no table or zero table rows the inventory stays empty, so the extra item that
        // getItemCount counts is not added either.
        if (dataSource != null && dataSource.getRowCount() > 0) {
            int displayCols = displayColumns;
            int rowCount = filtering ? getFilteredCount() : getDataCount();
            boolean isDateMode = !TextUtils.isEmpty(dateColumn) && TextUtils.equals(dataSource.getDataType(dateColumn), "DATE");
            if (isDateMode) {
                for (int i = 0; i < rowCount; i++) {
                    int rowIndex = filtering ? getDataIndex(i) : i;
                    String groupDate = formatDate(rowIndex, dateColumn, dateMode);
                    if (group != null && group.getHeaderLabel().equals(groupDate)) {
                        group.incrementItemCount();
                    } else {
                        if (group != null) {
                            inventory.addGroup(group);
                        }
                        // A new label closes the current group and opens one that starts at this
                        // position with one item.
                        group = new CollectionView.InventoryGroup(0)
                                .setDataIndexStart(i)
                                .setHeaderLabel(groupDate)
                                .setShowHeader(true)
                                .setDisplayCols(displayCols)
                                .setItemCount(1);
                    }
                }
            } else {
                group = new CollectionView.InventoryGroup(0)
                        .setDataIndexStart(0)
                        .setShowHeader(false)
                        .setDisplayCols(displayCols)
                        .setItemCount(rowCount);
            }
            // Adds the last open date group, or the single plain group.
            if (group != null) {
                inventory.addGroup(group);
            }
            // group 1 holds the single load-more item
            if (rowCount < getItemCount()) {
                // Starts right after the data items. Its column count of 1 is what makes
                // newCollectionItemView and bindCollectionItemView treat it as the load-more item.
                inventory.addGroup(new CollectionView.InventoryGroup(1)
                        .setDataIndexStart(rowCount)
                        .setShowHeader(false)
                        .setDisplayCols(1)
                        .setItemCount(1));
            }
        }
        return inventory;
    }

    private boolean hasMoreStreamResults() {
        return stream != null ? stream.streamHasMoreResults() : false;
    }

    private boolean isStreamLoading() {
        return stream != null ? stream.isStreamLoading() : false;
    }

    private boolean hasStreamError() {
        return stream != null ? stream.streamHasError() : false;
    }

    /**
     * Replaces the whole table. The stored filter results are dropped, and an active filter is
     * run again on the new table.
     */
    public CollectionView.Inventory loadData(RCPDataTable table) {
        // Stored filter hits point into the old table, so they are cleared. The inventory is built
        // at once from that cleared state, and the new filter results reach the screen later,
        // through publishResults and onInventoryChanged.
        dataSource = new BillTableModel(table);
        setFilteredItems(null);
        if (filterActive) {
            filter.filter(filterText);
        }
        return buildInventory();
    }

    public Object getValue(int dataRowIndex, String columnName) {
        return dataSource.getValue(dataRowIndex, columnName);
    }

    public void setDisplayColumns(int displayColumns) {
        // Zero or a negative value falls back to one column.
        this.displayColumns = displayColumns <= 0 ? 1 : displayColumns;
    }

    public void setListener(BriefListener listener) {
        this.listener = listener;
    }

    /**
     * The search columns are the title and subtitle columns, in row order. The list object is kept
     * and only refilled, so the filter, which holds a reference to it, sees the new contents.
     */
    public void loadRows(String source) {
        rows.clear();
        rows.addAll(DataFormatUtils.splitBracketRows(source));
        searchColumns.clear();
        int rowCount = rows.size();
        for (int i = 1; i < 3; i++) {
            if (i < rowCount) {
                searchColumns.addAll(Arrays.asList(rows.get(i)));
            }
        }
    }

    /**
     * Fills the header block with column titles rather than cell values. A tag falls back to its
     * column name when the "TITLE" property is empty, but title and subtitle parts get no
     * fallback. Color 0 leaves the tag markers transparent. Without a table both text fields are
     * cleared.
     */
    public void bindTitleBlock(Context context, View titleBlock) {
        titleBlock.setEnabled(false);
        TextView txtTitle = (TextView) titleBlock.findViewById(R.id.block_title);
        TextView txtSubTitle = (TextView) titleBlock.findViewById(R.id.block_subtitle);
        View llTags = titleBlock.findViewById(R.id.block_tags);
        if (rows != null && dataSource != null) {
            String[] tags = rows.get(0);
            for (int index = 0; index < 3; index++) {
                // Tag slots 0, 1 and 2 map to the three tag views; slots with no column are
                // hidden.
                int tagId = index == 0 ? R.id.block_tags_1
                        : (index == 1 ? R.id.block_tags_2
                        : R.id.block_tags_3);
                if (index < tags.length) {
                    String tag = tags[index];
                    String tagText = dataSource.getColumnPropertyByName(tag, "TITLE");
                    if (TextUtils.isEmpty(tagText)) {
                        tagText = tag;
                    }
                    bindTagView(context, llTags, tagId, tagText, 0);
                } else {
                    hideTagView(llTags, tagId);
                }
            }

            for (int i = 1; i < rows.size(); i++) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                int s = 0;
                String[] strings = rows.get(i);
                for (String string : strings) {
                    if (s > 0) {
                        // Parts of one line are joined by the placeholder span.
                        sb.append(TextSpanHelper.emptyPlaceholder());
                    }
                    sb.append(dataSource.getColumnPropertyByName(string, "TITLE"));
                    s++;
                }
                if (i == 1) {
                    txtTitle.setText(sb);
                } else if (i == 2) {
                    txtSubTitle.setText(sb);
                } else {
                    break;
                }
            }

        } else {
            txtTitle.setText("");
            txtSubTitle.setText("");
        }
    }

    public int getDataCount() {
        return dataSource == null ? 0 : dataSource.getRowCount();
    }

    public int getFilteredCount() {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    public boolean isFiltering() {
        return filterActive;
    }

    /**
     * Only valid while filteredItems holds the current results; an index past their end throws.
     */
    public int getDataIndex(int filteredIndex) {
        return filteredItems.get(filteredIndex).first;
    }

    /**
     * Needs a table from loadData first. New rows are not searched here, so they join the filter
     * results only when the next filter runs.
     */
    public CollectionView.Inventory updateData(RCPDataTable table) {
        dataSource.appendRows(table);
        return buildInventory();
    }

    /**
     * A null or empty text turns filtering off once the results are published. The filter is made
     * once and reused; Filter does the search off the UI thread and publishes on it.
     */
    public void applyFilter(String text) {
        this.filterText = text;
        if (filter == null) {
            filter = new SearchFilter();
        }
        filter.setSearchTerms(searchColumns);
        filter.filter(filterText);
    }

    @Override
    public View newCollectionHeaderView(Context context, ViewGroup parent) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.list_item_explore_header, parent, false);
    }

    @Override
    public void bindCollectionHeaderView(Context context, View view, int displayCols, String headerLabel) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(headerLabel);
    }

    @Override
    public View newCollectionItemView(Context context, int displayCols, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A column count of 1 marks the load-more group (see buildInventory), so it gets the
        // load-more layout; other counts get the bill card layout.
        return displayCols == 1 ?
                inflater.inflate(R.layout.bill_brief_load_more_item, parent, false) :
                inflater.inflate(R.layout.bill_brief_item, parent, false);
    }

    @Override
    public void bindCollectionItemView(Context context, View view, int displayCols, int position, int dataIndex, Object tag) {
        // Data items only: dataIndex is a filtered position while filtering and is mapped to the
        // table row here.
        if (displayCols != 1) {
            int dataRowIndex = isFiltering() ? getDataIndex(dataIndex) : dataIndex;
            String[] tags = rows.get(0);
            int summaryColor = context.getResources().getColor(R.color.body_text_3);
            TextView txtTitle = (TextView) view.findViewById(R.id.block_title);
            TextView txtSubTitle = (TextView) view.findViewById(R.id.block_subtitle);
            View llTags = view.findViewById(R.id.block_tags);
            for (int i = 0; i < 3; i++) {
                int tagId = i == 0 ? R.id.block_tags_1
                        : (i == 1 ? R.id.block_tags_2
                        : R.id.block_tags_3);
                if (i < tags.length) {
                    String columnName = tags[i];
                    String dataType = dataSource.getDataType(columnName);
                    String formattedText = dataSource.formatCell(dataRowIndex, columnName);
                    // A BIT cell counts as true when its value is "1" or "true" in any case; true
                    // gets normalColor and anything else, null included, gets alternateColor.
                    if (TextUtils.equals("BIT", dataType)) {
                        Object value = dataSource.getValue(dataRowIndex, columnName);
                        boolean isTrue = value == null ? false : StringHelper.equalsIgnoreCase(value.toString(), "1", "true");
                        int color = isTrue ? DataTableFormatter.normalColor : DataTableFormatter.alternateColor;
                        bindTagView(context, llTags, tagId, formattedText, color);
                    } else {
                        String tagText = formattedText;
                        if (TextUtils.isEmpty(tagText)) {
                            // Empty formatted text shows the literal "NULL" so the tag keeps some
                            // text.
                            tagText = "NULL";
                        }
                        bindTagView(context, llTags, tagId, tagText, -12950116);
                    }
                } else {
                    hideTagView(llTags, tagId);
                }
            }

            boolean isFiltering = isFiltering();
            for (int i = 1; i < rows.size(); i++) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String[] strings = rows.get(i);
                int index = 0;
                for (String string : strings) {
                    if (index > 0) {
                        sb.append(TextSpanHelper.emptyPlaceholder());
                    }
                    String formattedText = dataSource.formatCell(dataRowIndex, string);
                    // Only the column recorded as the match is highlighted, and only in the
                    // formatted text. Matching ran on the raw value, so formatting can hide the
                    // hit and then no braces are added.
                    if (isFiltering && isFilteredValue(dataIndex, string)) {
                        if (!TextUtils.isEmpty(formattedText)) {
                            // braces mark the matched part for highlighting
                            String replaced = formattedText.replace(filterText, "{" + filterText + "}");
                            sb.append(UiUtils.applyBraceHighlight(replaced));
                        } else {
                            sb.append(TextSpanHelper.nullText(summaryColor));
                        }
                    } else {
                        sb.append(TextSpanHelper.colorText(formattedText, summaryColor));
                    }
                    index++;
                }
                if (i == 1) {
                    txtTitle.setText(sb);
                } else if (i == 2) {
                    txtSubTitle.setText(sb);
                } else {
                    break;
                }
            }
            View blockView = view.findViewById(R.id.block);
            // The tag keeps the table row index, not the filtered position, so clicks report a
            // real row even while filtering.
            blockView.setTag(dataRowIndex);
            blockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedIndex = Integer.parseInt(v.getTag().toString());
                    if (listener != null) {
                        listener.onItemClick(selectedIndex);
                    }
                }
            });
        } else {
            View container = view.findViewById(R.id.block_load_more);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            View progress = view.findViewById(android.R.id.progress);

            // While loading the item shows progress and takes no clicks. Otherwise it shows the
            // error text or the load-more text, and a click starts loading.
            if (isStreamLoading()) {
                progress.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                container.setOnClickListener(null);
            } else {
                progress.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(hasStreamError() ? R.string.load_more_error : R.string.load_more);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Progress is shown at once, before the loader reports any state, and
                            // only when a listener exists to start the load.
                            v.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                            v.findViewById(android.R.id.text1).setVisibility(View.GONE);
                            listener.onLoadMore();
                        }
                    }
                });
            }
        }
    }

    public interface BriefListener {

        public void onLoadMore();

        public void onItemClick(int position);

        public void onInventoryChanged(CollectionView.Inventory inventory);

    }

    /**
     * Calls to filter(...) run performFiltering on a worker thread and then publishResults on the
     * UI thread, which updates the adapter state and informs the listener.
     */
    class SearchFilter extends Filter {
        List<String> searchTerms;

        public void setSearchTerms(List<String> searchTerms) {
            this.searchTerms = searchTerms;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Pair<Integer, String>> filteredItems = new ArrayList<Pair<Integer, String>>();

            // An empty constraint or no search columns gives an empty result. Only an empty
            // constraint turns filtering off, so a search with no matches shows no rows.
            if (!TextUtils.isEmpty(constraint) && searchTerms != null && searchTerms.size() > 0) {
                int dataCount = getDataCount();
                for (int i = 0; i < dataCount; i++) {
                    for (String colunm : searchTerms) {
                        if (dataSource.containsValue(constraint, i, colunm)) {
                            filteredItems.add(new Pair<Integer, String>(i, colunm));
                            break;
                        }
                    }
                }
            }
            results.count = filteredItems.size();
            results.values = filteredItems;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Pair<Integer, String>> filtereds = (List<Pair<Integer, String>>) results.values;
            setFilteredItems(filtereds);
            // filteredItems is replaced before filterActive changes, so getItemCount and
            // buildInventory read counts that match the new results.
            filterActive = !TextUtils.isEmpty(constraint);
            if (listener != null) {
                // Without a listener the new inventory is not built, and nothing on screen
                // changes.
                CollectionView.Inventory inventory = buildInventory();
                listener.onInventoryChanged(inventory);
            }
        }
    }

    public static final class BillTableModel extends BillDataTable {

        public BillTableModel(RCPDataTable table) {
            super(table);
        }

        @Override
        public boolean containsValue(CharSequence constraint, int row, String colunm) {
            Object value = getValue(row, colunm);
            return value != null ? value.toString().contains(constraint) : false;
        }
    }

}
