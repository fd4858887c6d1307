/*
 * Drives a RecyclerView of bill preview cards built from an RCPDataTable, with a load-more footer
 * and text search. setLayout splits a layout string into column groups. Group 0 gives a card's
 * title and description, all groups go to BillCellBuilder for the highlighted lines, group 3 gives
 * label cells, and groups 1 and 2 become the search columns. setData wraps the table in a
 * BillTableModel and updateData appends rows to it. applyFilter runs a SearchFilter that fills
 * filteredItems and filterActive, which switch counting and binding from table rows to matched
 * rows. The footer and its button follow stream state read from the BillDataLoader.
 */
package com.welritor.erp.library.ui.bill.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.TableFormatUtils;
import com.welritor.erp.library.common.TableLayoutParser;
import com.welritor.erp.library.ui.bill.BillCellBuilder;
import com.welritor.erp.library.ui.bill.BillDataLoader;
import com.welritor.erp.library.ui.cells.BillPreviewCell;
import com.welritor.erp.library.ui.cells.CellViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import rx.functions.Action1;

public class BillRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Column groups from the layout string. They are read by index, so card binding and
     * bindTitleBlock need at least group 0.
     */
    protected final List<String[]> rows = new ArrayList<>();
    /**
     * Search columns, flattened from layout groups 1 and 2 in that order.
     */
    private final List<String> filterTexts = new ArrayList<>();
    /**
     * Each pair holds a table row index and the search column that matched it, in ascending row
     * order. It is read only while filterActive is set.
     */
    private final List<Pair<Integer, String>> filteredItems = new ArrayList<>();
    /**
     * True once a non-empty query is published. Counts and positions then come from filteredItems
     * even when it is empty.
     */
    private boolean filterActive;
    private ItemActionListener itemListener;
    private BillDataLoader dataLoader;

    private CharSequence filterText;
    private BillBriefAdapter.BillTableModel tableModel;
    private SearchFilter searchFilter;

    private void setFilteredItems(List<Pair<Integer, String>> items) {
        filteredItems.clear();
        if (null != items && items.size() > 0) {
            filteredItems.addAll(items);
        }
    }

    /**
     * dataIndex here is a position in filteredItems, not a table row.
     */
    private boolean isFilteredValue(int dataIndex, String value) {
        return TextUtils.equals(filteredItems.get(dataIndex).second, value);
    }

    private boolean hasMoreStreamResults() {
        return (dataLoader != null) && dataLoader.streamHasMoreResults();
    }

    private boolean isStreamLoading() {
        return (dataLoader != null) && dataLoader.isStreamLoading();
    }

    private boolean hasStreamError() {
        return (dataLoader != null) && dataLoader.streamHasError();
    }

    public int mapToDataIndex(int index) {
        return filteredItems.get(index).first;
    }

    public BillRecyclerAdapter setItemActionListener(ItemActionListener listener) {
        itemListener = listener;
        return this;
    }

    public BillRecyclerAdapter(Context context) {
        this.context = context;
    }

    public BillRecyclerAdapter setDataLoader(BillDataLoader dataLoader) {
        this.dataLoader = dataLoader;
        return this;
    }

    /**
     * Example: groups [[A,B],[C],[D,E]] give the search columns C, D, E; group 0 and groups from 3
     * on are never searched.
     */
    public BillRecyclerAdapter setLayout(String layoutString) {
        rows.clear();
        rows.addAll(TableLayoutParser.splitItemFormat(layoutString));
        filterTexts.clear();
        int filterTextCols = rows.size();
        for (int i = 1; i < 3; i++) {
            if (i < filterTextCols) {
                filterTexts.addAll(Arrays.asList(rows.get(i)));
            }
        }
        return this;
    }

    public Object getValue(int dataIndex, String column) {
        return tableModel.getValue(dataIndex, column);
    }

    /**
     * Drops the model and the filter, so dataCount is 0 until setData runs again.
     */
    public void reset() {
        filterText = null;
        filterActive = false;
        filteredItems.clear();
        tableModel = null;
        notifyDataSetChanged();
    }

    public void setData(RCPDataTable data) {
        tableModel = new BillBriefAdapter.BillTableModel(data);
        notifyDataSetChanged();
    }

    /**
     * Disables the title view and shows up to three group-0 titles in the title, subtitle and tags
     * views, using the TITLE property or else the short name. The TITLE properties of groups 1 and
     * 2 go to the two description views, joined by the empty-cell text. Returns false and clears
     * the descriptions when no model is set.
     */
    public boolean bindTitleBlock(Context context, View titleView) {
        titleView.setEnabled(false);
        TextView line1 = (TextView) titleView.findViewById(R.id.main_desc);
        TextView line2 = (TextView) titleView.findViewById(R.id.detail_desc);
        if (rows != null && tableModel != null) {
            String[] lineHeaders = rows.get(0);
            for (int i = 0; i < 3; i++) {
                TextView tv = null;
                if (i == 0) {
                    tv = (TextView) titleView.findViewById(R.id.title);
                } else if (i == 1) {
                    tv = (TextView) titleView.findViewById(R.id.subtitle);
                } else {
                    tv = (TextView) titleView.findViewById(R.id.tags);
                }
                String title = "";
                if (i < lineHeaders.length) {
                    title = tableModel.getColumnPropertyByName(lineHeaders[i], "TITLE");
                    if (TextUtils.isEmpty(title)) {
                        title = lineHeaders[i];
                    }
                }
                if (tv != null) {
                    tv.setText(title);
                }
            }
            int line = 1;
            while (line < rows.size()) {
                if (line > 2) {
                    break;
                }
                SpannableStringBuilder sb = new SpannableStringBuilder();
                int column = 0;
                for (String columnShortName : rows.get(line)) {
                    if (column > 0) {
                        sb.append(TableFormatUtils.emptyCellText());
                    }
                    // Unlike the top titles, these have no fallback to the short name.
                    String columnTitle = tableModel.getColumnPropertyByName(columnShortName, "TITLE");
                    sb.append(columnTitle);
                    column++;
                }
                if (line == 1) {
                    line1.setText(sb);
                } else if (line == 2) {
                    line2.setText(sb);
                }

                line++;
            }
            return true;
        } else {
            line1.setText("");
            line2.setText("");
        }
        return false;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Cards of this adapter never expand, so there is nothing to collapse.
     */
    public int getExpandedCount() {
        return 0;
    }

    public void collapseAll() {
    }

    public void updateData(RCPDataTable data) {
        // Needs setData first, because the model is null after construction or reset.
        tableModel.appendRows(data);
        notifyDataSetChanged();
    }

    public void applyFilter(String query) {
        this.filterText = query;
        if (searchFilter == null) {
            searchFilter = new SearchFilter();
        }
        searchFilter.setSearchTexts(filterTexts);
        searchFilter.filter(filterText);
    }

    /**
     * While filtering, the footer is never counted. Otherwise one footer row follows the data when
     * there is data and the loader has more results or an error. Example: 20 rows with more
     * results give 21 items.
     */
    public int itemsCount() {
        if (hasFilteredItems()) {
            return filteredCount();
        } else {
            int count = dataCount();
            if (count > 0) {
                // one extra row for the load-more footer
                if ((isStreamLoading() && dataCount() == 0) || hasMoreStreamResults() || hasStreamError()) {
                    count += 1;
                }
            }
            return count;
        }
    }

    public int dataCount() {
        return (tableModel == null) ? 0 : tableModel.getRowCount();
    }

    public int filteredCount() {
        return (filteredItems == null) ? 0 : filteredItems.size();
    }

    public boolean hasFilteredItems() {
        return filterActive;
    }

    @Override
    public int getItemCount() {
        return itemsCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a card and type 0 the footer; while filtering, every position is a card.
        if (hasFilteredItems() || position < dataCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0: {
                final LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;
                if (isStreamLoading()) {
                    loadMoreHolder.progressView.setVisibility(View.VISIBLE);
                    loadMoreHolder.loadMoreButton.setVisibility(View.INVISIBLE);
                } else {
                    loadMoreHolder.progressView.setVisibility(View.GONE);
                    loadMoreHolder.loadMoreButton.setVisibility(View.VISIBLE);
                    loadMoreHolder.loadMoreButton.setText(hasStreamError() ? R.string.load_more_error : R.string.load_more);
                    // A new listener is set on each bind. A click shows the progress at once,
                    // before the listener starts loading more.
                    loadMoreHolder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemListener != null) {
                                loadMoreHolder.progressView.setVisibility(View.VISIBLE);
                                loadMoreHolder.loadMoreButton.setVisibility(View.INVISIBLE);
                                itemListener.onLoadMore();
                            }
                        }
                    });
                }
            }
            break;
            case 1: {
                BillPreviewCell cell = (BillPreviewCell) holder.itemView;
                // While filtering, the position indexes filteredItems, whose entry gives the table
                // row. Example: matches at rows 3 and 7 make position 1 show row 7.
                final int dataIndex = hasFilteredItems() ? mapToDataIndex(position) : position;
                final int filteredIndex = position;

                String[] lineHeaders = rows.get(0);
                SpannableString title = null;
                SpannableString desc = null;
                // Only the first two columns of group 0 make the italic title and description, and
                // a null value shows as empty.
                for (int i = 0; i < 2; i++) {
                    if (i < lineHeaders.length) {
                        String value = tableModel.formatCell(dataIndex, lineHeaders[i]);
                        if (i == 0) {
                            title = new SpannableString((value == null) ? "" : value);
                            TextSpannableStringUtils.setStyleSpan(title, Typeface.ITALIC, 0, title.length());
                        } else if (i == 1) {
                            desc = new SpannableString((value == null) ? "" : value);
                            TextSpannableStringUtils.setStyleSpan(desc, Typeface.ITALIC, 0, desc.length());
                        }
                    }
                }
                // Highlights only the column recorded for this match, since each filtered entry
                // keeps the first search column that matched.
                BillCellBuilder.CellFilter filter = new BillCellBuilder.CellFilter() {

                    @Override
                    public boolean accept(int lineIndex, String columnShortName) {
                        return hasFilteredItems() && isFilteredValue(filteredIndex, columnShortName);
                    }
                };
                CharSequence[] lines = BillCellBuilder.buildHighlightedTexts(this.rows, tableModel, dataIndex, filterText, filter);
                // Group 3, when present, lists the columns shown as label and value cells.
                String[] labelLines = rows.size() >= 4 ? rows.get(3) : null;

                LinkedHashMap<String, Pair<CharSequence, CharSequence>> otherCells = BillCellBuilder.collectValueCells(labelLines, tableModel, dataIndex);

                cell.setData(title, desc, lines[0], lines[1], otherCells);
                // The listener receives the table row index rather than the adapter position.
                RxViewAction.clickNoDouble(cell).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (itemListener != null) {
                            itemListener.onItemClick(dataIndex);
                        }
                    }
                });
            }
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.card_more, parent, false);
                holder = new LoadMoreViewHolder(view);
            }
            break;
            case 1: {
                BillPreviewCell cell = new BillPreviewCell(parent.getContext());
                cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CellViewHolder(cell);
            }
            break;
        }
        return holder;
    }

    public interface ItemActionListener {
        void onLoadMore();

        void onItemClick(int dataIndex);

        void onFilterResultsChanged();
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        Button loadMoreButton;
        View progressView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = (Button) itemView.findViewById(R.id.more);
            progressView = itemView.findViewById(R.id.more_progress);
        }
    }

    class SearchFilter extends Filter {

        List<String> searchTexts;

        public void setSearchTexts(List<String> list) {
            this.searchTexts = list;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Pair<Integer, String>> filteredItems = new ArrayList<>();
            // An empty query or no search columns gives an empty result. Only an empty query
            // shows the unfiltered list again, so a query that matches nothing shows no cards.
            if (!TextUtils.isEmpty(constraint) && searchTexts != null && searchTexts.size() > 0) {
                BillBriefAdapter.BillTableModel model = tableModel;
                int count = (model == null) ? 0 : model.getRowCount();
                // For each row, the first search column, in search-column order, whose value
                // contains the query is recorded, so each row is added at most once.
                for (int lineIndex = 0; lineIndex < count; lineIndex++) {
                    for (String columnShortName : searchTexts) {
                        if (model.containsValue(constraint, lineIndex, columnShortName)) {
                            filteredItems.add(new Pair<>(lineIndex, columnShortName));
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
            // Filter calls this on the main thread. The adapter itself is not notified here;
            // onFilterResultsChanged is.
            List<Pair<Integer, String>> filteredItems = (List<Pair<Integer, String>>) results.values;
            setFilteredItems(filteredItems);
            // A non-empty query turns filtering on even with zero matches, so no cards show. An
            // empty query turns it off and the full list returns.
            filterActive = !TextUtils.isEmpty(constraint);
            if (itemListener != null) {
                itemListener.onFilterResultsChanged();
            }
        }
    }
}
