/*
 * Shows the rows of an RCPDataTable as pages in a list and edits them. setData picks the column
 * groups that fill each row's two lines, keeps the columns whose TITLE passes endsWithHash as
 * labelled values, and calls loadData. loadData adds a header page and one IntegerTemplate per
 * row, keyed by getCacheKey. selectedRows maps each table row index to 0, 1 or -1. delete only
 * removes the page and marks its row -1, and removeDeletedRows later drops those rows from the
 * table. After each edit, save or delete, the rows not marked -1 are summarised and passed to the
 * data observer.
 */
package com.welritor.erp.library.ui.input.erp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.welritor.rcp.RCPDataRowTransaction;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableColumns;
import com.welritor.erp.library.common.TableFormatUtils;
import com.welritor.erp.library.ui.bill.edit.BillEditHelper;
import com.welritor.erp.library.ui.bill.edit.CardEditGroupPreference;
import com.welritor.erp.library.ui.bill.summary.SummaryColumn;
import com.welritor.erp.library.ui.bill.summary.SummaryLoader;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;
import com.welritor.erp.library.ui.input.cells.BillBodyDetailCell;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.ui.input.erp.template.IntegerTemplate;
import com.welritor.erp.library.ui.input.erp.template.StringTemplate;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.MessageDialogs;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillBodyDetailAdapter extends PageAdapter {
    /**
     * Pairs of column name and title, in table column order, for the columns whose title ends with
     * a hash; both value maps use them.
     */
    private final List<Pair<String, String>> titleColumns = new ArrayList<>();
    private RCPDataTable dataTable;
    /**
     * Column groups. Only the first two are read: group 0 fills a page's first line and group 1
     * its second.
     */
    private List<String[]> rowValues;
    /**
     * Key is the table row index; 0 is a loaded row, 1 a row added by saveRow, -1 a row deleted
     * from the list but still in the table.
     */
    private SparseIntArray selectedRows;
    private CardEditGroupPreference.CardEditGroupDataObserver dataObserver;
    private CardEditGroupPreference.CardContextItemEditListener itemEditListener;
    /**
     * Name of the amount column. Set through setColumnKey.
     */
    private String columnKey;

    public BillBodyDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int i) {
        // 101 is the header slot, 107 the last slot, and 112 or 113 come from the page's own type;
        // any other case returns -1 so the base class binds it.
        if (isInRange(i)) {
            if (i == headerPosition) {
                return 101;
            } else if (i == lastPosition) {
                return 107;
            } else {
                // The page index is the position minus the header position minus one, so the slot
                // just after the header is page 0.
                PageSource page = getPageAt(i - headerPosition - 1);
                if (page != null) {
                    if (page.getType() == 112) {
                        return 112;
                    } else if (page.getType() == 113) {
                        return 113;
                    }
                }
            }
        }
        return -1;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final BodyItemListener listener) {

        if (isInRange(position)) {
            int type = getItemViewType(position);
            // Type 112 is bound as a StringTemplate, the column header page: an add icon, and both
            // taps go to onItemAction.
            if (type == 112) {
                BillBodyDetailCell cell = (BillBodyDetailCell) holder.itemView;
                cell.setTextSize(14, 14);
                StringTemplate page = (StringTemplate) getPage(position);
                cell.setMultiCheck(false);
                cell.setMoreActionIcon(R.drawable.ic_add_grey600_24dp);
                cell.setDelegate(new BillBodyDetailCell.Delegate() {
                    @Override
                    public void onMorePressed(View v) {
                        if (listener != null) {
                            listener.onItemAction();
                        }
                    }

                    @Override
                    public void onPressed() {
                        if (listener != null) {
                            listener.onItemAction();
                        }
                    }
                });
                // Keeps the same title keys as the row cells, with empty values.
                LinkedHashMap<String, CharSequence> displays = buildEmptyValueMap();
                cell.setTextAndValue(page.getText(), page.buildDisplayText(), displays, true, false, true);
                return;
            } else if (type == 113) {
                BillBodyDetailCell cell = (BillBodyDetailCell) holder.itemView;
                cell.setTextSize(16, 14);
                cell.setMultiCheck(false);
                cell.setDelegate(new BillBodyDetailCell.Delegate() {
                    @Override
                    public void onPressed() {
                        if (listener != null) {
                            listener.onPageClick(getPage(position));
                        }
                    }

                    @Override
                    public void onMorePressed(View v) {
                        setClickListener(v, position, listener);
                    }
                });
                IntegerTemplate page = (IntegerTemplate) getPage(position);
                // The page's int value is the table row index, so the labelled values are read
                // from that row.
                LinkedHashMap<String, CharSequence> displays = buildValueMap(dataTable, page.getIntValue());
                cell.setTextAndValue(page.getText(), page.buildDisplayText(), displays, false, false, true);
                return;
            }
        }
        // Positions out of range and other view types fall through to the base adapter.
        super.onBindViewHolder(holder, position, listener);
    }

    private IntegerTemplate buildRowItem(RCPDataTable dataTable, final int rowIndex) {
        IntegerTemplate rowItem = new IntegerTemplate();
        // The key must match getCacheKey(rowIndex) so that getRowItem and delete can find this
        // page again.
        rowItem.setKey(getCacheKey(rowIndex));
        rowItem.setIntValue(rowIndex);
        fillRowValues(dataTable, rowIndex, rowItem);
        return rowItem;
    }

    private void setClickListener(View view, final int position, final BodyItemListener listener) {
        final PopupMenu menu = new PopupMenu(getContext(), view);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_bill_body_detail, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.update) {
                    if (listener != null) {
                        listener.onPageClick(getPage(position));
                    }
                } else if (item.getItemId() == R.id.delete) {
                    // The negative button runs the deletion. The positive button has no listener
                    // and only closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setMessage("是否确定删除此条明细?")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    IntegerTemplate rowItem = (IntegerTemplate) getPage(position);
                                    // The row index is taken from the page and not from the list
                                    // position. The observer refreshes only if the page was found
                                    // and removed.
                                    if (BillBodyDetailAdapter.this.delete(rowItem.getIntValue())) {
                                        if (dataObserver != null) {
                                            dataObserver.updateData();
                                        }
                                    }
                                }
                            }).create();
                    dialog.show();
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Items in a group are separated by a placeholder span. The second line stays null when there
     * is only one group.
     */
    private void fillRowValues(RCPDataTable dataTable, int rowIndex, IntegerTemplate rowItem) {
        final Context context = getContext();

        SpannableStringBuilder firstLine = new SpannableStringBuilder();
        SpannableStringBuilder secondLine = null;
        int formatHintColor = context.getResources().getColor(R.color.rcp_card_item_split_text);
        final int itemCount = rowValues.size();
        // Groups after the second are skipped. A group of ["A","B"] gives A's cell, a placeholder,
        // then B's cell.
        for (int index = 0; index < itemCount; index++) {
            if (index == 0) {
                String[] items = rowValues.get(0);
                for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
                    if (itemIndex > 0) {
                        firstLine.append(TextSpanHelper.emptyPlaceholder());
                    }
                    // Reads the cell from the table held by the adapter and colours it with the
                    // split-text colour.
                    String value = CellFormatter.formatCellByType(this.dataTable, rowIndex, items[itemIndex], true).toString();
                    firstLine.append(TextSpanHelper.colorText(value, formatHintColor));
                }
            } else if (index == 1) {
                secondLine = new SpannableStringBuilder();
                String[] items = rowValues.get(1);
                for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
                    if (itemIndex > 0) {
                        secondLine.append(TextSpanHelper.emptyPlaceholder());
                    }
                    String value = CellFormatter.formatCellByType(this.dataTable, rowIndex, items[itemIndex], true).toString();
                    secondLine.append(TextSpanHelper.colorText(value, formatHintColor));
                }
            }
        }
        rowItem.setText(firstLine);
        // secondLine stays null when rowValues has a single group.
        rowItem.setDisplayText(secondLine);

    }

    private void fillHeaderValues(RCPDataTable dataTable, StringTemplate page) {
        SpannableStringBuilder firstLine = new SpannableStringBuilder();
        SpannableStringBuilder secondLine = null;
        int count = rowValues.size();
        for (int index = 0; index < count; index++) {
            if (index == 0) {
                String[] items = rowValues.get(0);
                for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
                    if (itemIndex > 0) {
                        firstLine.append(TextSpanHelper.emptyPlaceholder());
                    }
                    // Falls back to the raw column name when the column has no TITLE, or an empty
                    // one.
                    String value = TableColumns.getExtendedProperty(dataTable, items[itemIndex], "TITLE");
                    if (TextUtils.isEmpty(value)) {
                        value = items[itemIndex];
                    }
                    firstLine.append(formatTitle(value));

                }
            } else if (index == 1) {
                secondLine = new SpannableStringBuilder();
                String[] items = rowValues.get(1);
                for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
                    if (itemIndex > 0) {
                        secondLine.append(TextSpanHelper.emptyPlaceholder());
                    }
                    String value = TableColumns.getExtendedProperty(dataTable, items[itemIndex], "TITLE");
                    if (TextUtils.isEmpty(value)) {
                        value = items[itemIndex];
                    }
                    secondLine.append(formatTitle(value));
                }
            }
        }
        page.setText(firstLine);
        page.setDisplayText(secondLine);
    }

    private void fillValueCell(IntegerTemplate page, RCPDataTable dataTable, int rowIndex, String columnName) {
        String display = null;
        if (!TextUtils.isEmpty(columnName)) {
            display = CellFormatter.formatCellByType(dataTable, rowIndex, columnName, true).toString();
        }
        // An empty column name stores a null display under that name.
        page.setDisplayPair(columnName, display);
    }

    private CharSequence formatTitle(String text) {
        // Null becomes empty. The cleared text is wrapped in hashes, so Qty becomes #Qty#, and the
        // whole span is greyed.
        text = text == null ? "" : text;
        String cleared = BubbleSpanHelper.stripTrailingHashes(text);
        SpannableString sequence = new SpannableString(String.format("#%s#", cleared));
        TextSpannableStringUtils.setForegroundColorSpan(sequence, 0xff8a8a8a, 0, sequence.length());
        return sequence;
    }

    private LinkedHashMap<String, CharSequence> buildValueMap(RCPDataTable dataTable, int rowIndex) {
        LinkedHashMap<String, CharSequence> displays = new LinkedHashMap<>();
        for (Pair<String, String> column : titleColumns) {
            String value = CellFormatter.formatCellByType(dataTable, rowIndex, column.first, true).toString();
            // Keyed by title in titleColumns order; if two columns share a title, the later one
            // overwrites the earlier.
            displays.put(column.second, value);
        }
        return displays;
    }

    private IntegerTemplate getRowItem(final int rowIndex) {
        // Finds the page by the row's cache key, not by list position. It returns null when no
        // page with that key is an IntegerTemplate.
        PageSource page = findPage(getCacheKey(rowIndex));
        if (page instanceof IntegerTemplate) {
            return (IntegerTemplate) page;
        }
        return null;
    }

    private List<SummaryColumn> collectSelectedItems() {
        List<Integer> selected = new ArrayList<>();
        for (int index = 0, count = selectedRows.size(); index < count; index++) {
            // Rows marked 0 or 1 count; rows marked -1 are left out of the summaries.
            if (selectedRows.valueAt(index) != -1) {
                selected.add(selectedRows.keyAt(index));
            }
        }
        return SummaryLoader.loadSummaries(dataTable, selected);
    }

    private LinkedHashMap<String, CharSequence> buildEmptyValueMap() {
        LinkedHashMap<String, CharSequence> displays = new LinkedHashMap<>();
        for (Pair<String, String> column : titleColumns) {
            displays.put(column.second, "");
        }
        return displays;
    }

    public void setData(RCPDataTable dataTable) {
        this.dataTable = dataTable;
        setName(dataTable.TableName);
        setTitle("内容");
        // The item format list comes first; when it is null or empty, the visible columns are used
        // instead.
        rowValues = TableFormatUtils.getItemFormatList(this.dataTable);

        if (rowValues == null || rowValues.size() <= 0) {
            rowValues = TableFormatUtils.getVisibleColumns(this.dataTable);
        }

        titleColumns.clear();
        for (String columnName : dataTable.ColumnNames) {
            // Only columns that have a TITLE ending with a hash become labelled values.
            if (dataTable.isExistColExtendedPropertityKey(columnName, "TITLE")) {
                String title = TableColumns.getExtendedProperty(dataTable, columnName, "TITLE");
                if (BubbleSpanHelper.endsWithHash(title)) {
                    titleColumns.add(new Pair<>(columnName, title));
                }
            }
        }
        // Must run after rowValues and titleColumns are set, since building the pages reads both.
        loadData();
    }

    public void setItemEditListener(CardEditGroupPreference.CardContextItemEditListener itemEditListener) {
        this.itemEditListener = itemEditListener;
    }

    public void setDataObserver(CardEditGroupPreference.CardEditGroupDataObserver dataObserver) {
        this.dataObserver = dataObserver;
    }

    /**
     * The amount column: a bulk update of it refreshes the summaries, and saveRow fills its
     * display pair.
     */
    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }

    public void updateCellValue(final String columnName, final String value) {
        // The amount is refreshed once after the loop, and only when the changed column is
        // columnKey.
        boolean updateDisplays = TextUtils.equals(columnName, columnKey);
        for (int i = 0, count = selectedRows.size(); i < count; i++) {
            if (selectedRows.valueAt(i) != -1) {
                int rowIndex = selectedRows.keyAt(i);
                // Written straight to the table, with no transaction, for every row not marked -1.
                dataTable.DataRows.get(rowIndex).setCellValue(columnName, value);

                IntegerTemplate rowItem = getRowItem(rowIndex);
                if (rowItem != null) {
                    // Rebuilds the cached page lines so the list shows the new value. Rows without
                    // a cached page change only in the table.
                    fillRowValues(dataTable, rowIndex, rowItem);
                    if (updateDisplays) {
                        String displayValue = CellFormatter.formatCellByType(dataTable, rowItem.getIntValue(), columnKey, true).toString();
                        rowItem.setDisplayPair(columnKey, displayValue);
                    }
                }
            }
        }
        if (updateDisplays) {
            notifyAmountChanged();
        }
    }

    public boolean saveRow(final int rowIndex, final HashMap<String, String> changes) {
        // Locks on the adapter, so two saves cannot run their transaction and page updates at the
        // same time.
        synchronized (this) {
            Set<Map.Entry<String, String>> entrySet = changes.entrySet();
            Iterator<Map.Entry<String, String>> valueIterator = entrySet.iterator();
            // update field value
            final RCPDataRowTransaction transaction = RCPDataRowTransaction.instance(dataTable, rowIndex);
            transaction.begin();
            // A negative index means a new row: the changes go through the transaction and a page
            // is added for it.
            if (rowIndex < 0) {
                try {
                    while (valueIterator.hasNext()) {
                        Map.Entry<String, String> next = valueIterator.next();
                        String columnName = next.getKey();
                        String value = next.getValue();
                        String dataType = dataTable.GetDataType(columnName);
                        // Each value is converted to the column's data type. A ParseException
                        // cancels the transaction, and the method returns false with nothing
                        // committed.
                        transaction.updateCellValue(columnName, BillEditHelper.cardValueToDataTableCellValue(dataType, value));
                    }
                } catch (ParseException e) {
                    transaction.cancel();
                    return false;
                }
                transaction.commit();

                // The new row is taken as the last row; with 3 rows after the commit it is index
                // 2, and 0 when the table has none.
                int lastRowIndex = 0;
                int rowsCount = dataTable.RowsCount();
                if (rowsCount > 0) {
                    lastRowIndex = rowsCount - 1;
                }

                // Marked 1 so the added row counts in the summaries and stays apart from loaded
                // rows.
                selectedRows.append(lastRowIndex, 1);

                IntegerTemplate rowItem = buildRowItem(dataTable, lastRowIndex);
                addPage(rowItem);

                fillValueCell(rowItem, dataTable, rowItem.getIntValue(), columnKey);

                notifyAmountChanged();

            } else {
                // An existing row needs its cached page. Without one the user sees a toast and the
                // method returns false before any change is written.
                IntegerTemplate rowItem = getRowItem(rowIndex);
                if (rowItem == null) {
                    MessageDialogs.showShortToast(getContext(), "视图缓存丢失");
                    return false;
                }
                try {
                    while (valueIterator.hasNext()) {
                        Map.Entry<String, String> next = valueIterator.next();
                        String columnName = next.getKey();
                        String value = next.getValue();
                        String dataType = dataTable.GetDataType(columnName);
                        transaction.updateCellValue(columnName, BillEditHelper.cardValueToDataTableCellValue(dataType, value));
                    }
                } catch (ParseException e) {
                    transaction.cancel();
                    return false;
                }
                transaction.commit();

                // The two lines and the amount pair are rebuilt from the committed values.
                fillRowValues(dataTable, rowIndex, rowItem);
                fillValueCell(rowItem, dataTable, rowIndex, columnKey);
                notifyAmountChanged();
            }

        }
        return true;
    }

    public String getCacheKey(int position) {
        // Name and row index; a table named Body and row 3 give Body|@3.
        return String.format("%s|@%d", getName(), position);
    }

    public boolean canSelect() {
        return true;
    }

    public boolean delete(int rowIndex) {
        // The row stays in the table. Its page is removed and its mark set to -1 so
        // removeDeletedRows drops it later and the summaries skip it.
        PageSource deletedRow = findPage(getCacheKey(rowIndex));
        if (deletedRow != null) {
            if (removePage(deletedRow)) {
                selectedRows.put(rowIndex, -1);
                notifyAmountChanged();
                return true;
            }
        }
        return false;
    }

    public RCPDataTable getDataTable() {
        return dataTable;
    }

    /**
     * Applies the deletions marked -1 in selectedRows to the table itself, highest row first.
     */
    public RCPDataTable removeDeletedRows() {
        // SparseIntArray keys are ascending, so walking back deletes the highest row first, and
        // the lower marked indices still point at their rows; with rows 1 and 3 marked, 3 goes
        // before 1.
        for (int i = selectedRows.size() - 1; i >= 0; i--) {
            int rowIndex = selectedRows.keyAt(i);
            if (selectedRows.valueAt(i) == -1) {
                dataTable.DataRows.delete(rowIndex);
            }
        }
        return dataTable;
    }

    public void loadData() {

        // The header page is added before any row page.
        StringTemplate headValuePage = new StringTemplate();
        fillHeaderValues(dataTable, headValuePage);
        addPage(headValuePage);

        int rowsCount = dataTable.RowsCount();
        // A new map replaces the old marks, and each loaded row starts at 0.
        selectedRows = new SparseIntArray();
        for (int index = 0; index < rowsCount; index++) {
            selectedRows.append(index, 0);
            IntegerTemplate rowItem = buildRowItem(dataTable, index);
            addPage(rowItem);
        }
    }

    public void notifyAmountChanged() {
        // Without an observer no summary is built.
        if (dataObserver != null) {
            List<SummaryColumn> columns = collectSelectedItems();
            dataObserver.onAmountDataChanged(columns);
        }
    }

    public interface BodyItemListener extends PageClickListener {
        /**
         * Fired by both taps on the header cell.
         */
        void onItemAction();
    }
}
