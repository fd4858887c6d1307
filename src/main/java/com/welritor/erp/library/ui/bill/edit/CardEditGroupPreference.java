/*
 * Shows the rows of an RCPDataTable as a card group: a heading card that shows column titles, then
 * one card per row that shows formatted cell values. bindData must run first to set the table and
 * the column layout, and createGroupChildCards then builds the cards and the mGroups row-state
 * map. Later edits through updateRow, delete and updateRelationValue change the table or mGroups,
 * refresh the affected card, and send amount summaries of the rows not marked deleted to the data
 * observer. Card clicks go to the edit listener, and deletions stay in mGroups until
 * getChangedDataTable applies them to the table.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.welritor.rcp.RCPDataRowTransaction;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableColumns;
import com.welritor.erp.library.common.TableFormatUtils;
import com.welritor.erp.library.ui.bill.summary.SummaryColumn;
import com.welritor.erp.library.ui.bill.summary.SummaryLoader;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.card.CardPreferenceCategory;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.MessageDialogs;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CardEditGroupPreference extends CardPreferenceCategory {

    /**
     * Each entry is an array of column names: entry 0 builds a card's title and entry 1 its
     * summary, joined by placeholders; the format methods read no further entries.
     */
    private List<String[]> mItemFormat;
    private CardContextItemEditListener mCardContextItemEditListener;
    private CardEditGroupDataObserver mCardEditGroupDataObserver;
    /**
     * Column whose formatted value each row card shows as its amount; it stays null until
     * changeAmountColumn sets it.
     */
    private String mCurrAmountColumn;
    private CardEditGroupAddPreference mGroupAddPreference;

    /**
     * Table set by bindData; the cards, the summaries and every edit read or write this one
     * instance.
     */
    private RCPDataTable mTable;
    // row index -> state: 0 loaded, 1 added, -1 deleted
    private SparseIntArray mGroups = null;

    public CardEditGroupPreference(Context context) {
        super(context);
    }

    /**
     * An empty or null column name gives a null value, so the card gets no amount text instead of
     * a formatted cell.
     */
    private void changeItemAmountColumn(CardInputBillListGroupPreference preference, RCPDataTable table, int index, String itemAmountColumn) {

        String value = null;
        if (!TextUtils.isEmpty(itemAmountColumn)) {
            value = CellFormatter.formatCellByType(table, index, itemAmountColumn, true).toString();
        }
        preference.changeAmount(itemAmountColumn, value);
    }

    /**
     * Keeps the keys whose state is 0 or 1 in ascending key order, so deleted rows drop out of the
     * totals; for example states {0:0, 1:-1, 2:1} give rows [0, 2].
     */
    private List<SummaryColumn> createBillAmountData() {

        List<Integer> rows = new ArrayList<>();
        int count = mGroups.size();
        for (int i = 0; i < count; i++) {
            if (mGroups.valueAt(i) != -1) {
                rows.add(mGroups.keyAt(i));
            }
        }
        return SummaryLoader.loadSummaries(mTable, rows);
    }

    /**
     * The key comes from createChildKey, so findGroupPreference and delete can later find this
     * card by row. The click handler reads the index stored on the clicked card and returns false
     * when no edit listener is set.
     */
    private CardInputBillListGroupPreference createGroupChild(RCPDataTable table, int row) {

        CardInputBillListGroupPreference pref = new CardInputBillListGroupPreference(getContext());
        pref.setKey(createChildKey(row));
        pref.setIndex(row);
        pref.setOnPreferenceClickListener(new CardPreference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(CardPreference preference) {

                boolean result = false;
                if (mCardContextItemEditListener != null) {
                    mCardContextItemEditListener.onUpdateContentItem(mTable, ((CardInputBillListGroupPreference) preference).getIndex());
                    result = true;
                }
                return result;
            }
        });
        formatCardBillGroupItem(table, row, pref);

        return pref;
    }

    /**
     * Returns null when no card has this row's key or the card found is of another type.
     */
    private CardInputBillListGroupPreference findGroupPreference(int row) {
        CardPreference preference = findPreference(createChildKey(row));
        return (preference instanceof CardInputBillListGroupPreference ? ((CardInputBillListGroupPreference) preference) : null);
    }

    /**
     * Builds the heading card from column titles rather than cell values, using the TITLE extended
     * property and falling back to the raw column name when it is empty. The summary stays null
     * when mItemFormat has fewer than two entries.
     */
    private void formatCardBillGroupAddItem(RCPDataTable table, CardEditGroupAddPreference groupPreference) {
        SpannableStringBuilder title = new SpannableStringBuilder();
        SpannableStringBuilder summary = null;

        int itemCount = mItemFormat.size();
        for (int i = 0; i < itemCount; i++) {
            int colCountPerItem;
            String[] colNamesPerItem;
            if (i == 0) {
                colNamesPerItem = mItemFormat.get(0);
                colCountPerItem = colNamesPerItem.length;
                for (int j = 0; j < colCountPerItem; j++) {
                    if (j > 0) {
                        title.append(TextSpanHelper.emptyPlaceholder());
                    }

                    String colTitle = TableColumns.getExtendedProperty(table, colNamesPerItem[j], "TITLE");
                    if (TextUtils.isEmpty(colTitle)) {
                        colTitle = colNamesPerItem[j];
                    }

                    title.append(colTitle);
                }
            } else if (i == 1) {
                summary = new SpannableStringBuilder();

                colNamesPerItem = mItemFormat.get(1);
                colCountPerItem = colNamesPerItem.length;
                for (int j = 0; j < colCountPerItem; j++) {
                    if (j > 0) {
                        summary.append(TextSpanHelper.emptyPlaceholder());
                    }

                    String colTitle = TableColumns.getExtendedProperty(table, colNamesPerItem[j], "TITLE");
                    if (TextUtils.isEmpty(colTitle)) {
                        colTitle = colNamesPerItem[j];
                    }

                    summary.append(colTitle);
                }
            }
        }

        groupPreference.setTitle(title);
        groupPreference.setSummary(summary);
    }

    /**
     * Uses the same layout as the heading card, but each cell is formatted by its type from mTable
     * at the given row and coloured with the split-text colour. The summary stays null when the
     * format has only one entry.
     */
    private void formatCardBillGroupItem(RCPDataTable table, int row, CardInputBillListGroupPreference groupPreference) {
        Context context = getContext();
        SpannableStringBuilder title = new SpannableStringBuilder();
        SpannableStringBuilder summary = null;

        int color = context.getResources().getColor(R.color.rcp_card_item_split_text);

        int itemCount = mItemFormat.size();
        for (int i = 0; i < itemCount; i++) {
            int colCountPerItem;
            String[] colNamesPerItem;
            if (i == 0) {
                colNamesPerItem = mItemFormat.get(0);
                colCountPerItem = colNamesPerItem.length;
                for (int j = 0; j < colCountPerItem; j++) {
                    if (j > 0) {
                        title.append(TextSpanHelper.emptyPlaceholder());
                    }
                    String value = CellFormatter.formatCellByType(mTable, row, colNamesPerItem[j], true).toString();
                    title.append(TextSpanHelper.colorText(value, color));
                }
            } else if (i == 1) {
                summary = new SpannableStringBuilder();

                colNamesPerItem = mItemFormat.get(1);
                colCountPerItem = colNamesPerItem.length;
                for (int j = 0; j < colCountPerItem; j++) {
                    if (j > 0) {
                        summary.append(TextSpanHelper.emptyPlaceholder());
                    }
                    String value = CellFormatter.formatCellByType(mTable, row, colNamesPerItem[j], true).toString();
                    summary.append(TextSpanHelper.colorText(value, color));
                }
            }
        }

        groupPreference.setTitle(title);
        groupPreference.setSummary(summary);
    }

    /**
     * The table name becomes this group's key and therefore the prefix of every child key. When
     * the table has no item format list, or an empty one, the visible columns are used instead.
     */
    public void bindData(RCPDataTable table) {
        mTable = table;
        setKey(mTable.TableName);

        setTitle("内容");

        mItemFormat = TableFormatUtils.getItemFormatList(mTable);
        if (mItemFormat == null || mItemFormat.size() <= 0) {
            mItemFormat = TableFormatUtils.getVisibleColumns(mTable);
        }
    }

    /**
     * Relabels the amount on the heading card with the column's title or name, then reformats the
     * amount on every row card currently in the group. Before createGroupChildCards runs there is
     * no heading card, so only the loop runs.
     */
    public void changeAmountColumn(String amountColumn) {
        mCurrAmountColumn = amountColumn;

        if (mGroupAddPreference != null) {
            String title = TableColumns.getExtendedProperty(mTable, mCurrAmountColumn, "TITLE");
            mGroupAddPreference.changeAmount(TextUtils.isEmpty(title) ? mCurrAmountColumn : title);
        }

        int count = getPreferenceCount();
        for (int i = 0; i < count; i++) {
            CardPreference preference = getPreference(i);

            if (preference instanceof CardInputBillListGroupPreference) {
                CardInputBillListGroupPreference pref = (CardInputBillListGroupPreference) preference;
                changeItemAmountColumn(pref, mTable, pref.getIndex(), amountColumn);
            }
        }
    }

    public String createChildKey(int index) {
        return String.format("%s|@%d", getKey(), index);
    }

    /**
     * Adds the heading card first, then one card per current table row, each recorded in a new
     * mGroups with state 0. Keys rise in order, so append keeps the map sorted.
     */
    public void createGroupChildCards() {
        mGroupAddPreference = new CardEditGroupAddPreference(getContext());
        mGroupAddPreference.setOnPreferenceClickListener(new CardPreference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(CardPreference preference) {
                boolean result = false;
                if (mCardContextItemEditListener != null) {
                    mCardContextItemEditListener.onAddContentItem(mTable);
                    result = true;
                }
                return result;
            }
        });

        formatCardBillGroupAddItem(mTable, mGroupAddPreference);
        addPreference(mGroupAddPreference);

        int rowCount = mTable.RowsCount();

        mGroups = new SparseIntArray();

        for (int i = 0; i < rowCount; i++) {
            mGroups.append(i, 0);
            addPreference(createGroupChild(mTable, i));
        }
    }

    /**
     * Removes only the card and marks the row -1; the table row stays until getChangedDataTable.
     * When there is no card or the removal fails, it returns false and the totals are not
     * refreshed.
     */
    public boolean delete(int row) {
        boolean result = false;
        CardPreference pref = findPreference(createChildKey(row));
        if (pref != null && removePreference(pref)) {
            mGroups.put(row, -1);
            result = true;

            onAmountDataChanged();
        }
        return result;
    }

    public RCPDataTable getBindData() {
        return mTable;
    }

    public RCPDataTable getChangedDataTable() {

        // Applies the deletions recorded in mGroups to the table by row index, highest first so
        // that each deletion leaves the lower indexes in place.
        int count = mGroups.size();

        for (int i = count - 1; i >= 0; i--) {
            int row = mGroups.keyAt(i);
            if (mGroups.valueAt(i) == -1) {
                mTable.DataRows.delete(row);
            }
        }

        return mTable;
    }

    /**
     * Without an observer nothing is computed, so summaries are built only when someone listens.
     */
    public void onAmountDataChanged() {
        if (mCardEditGroupDataObserver != null) {
            List<SummaryColumn> data = createBillAmountData();
            mCardEditGroupDataObserver.onAmountDataChanged(data);
        }
    }

    public void setCardContextItemEditListener(CardContextItemEditListener cardContextItemEditListener) {
        mCardContextItemEditListener = cardContextItemEditListener;
    }

    public void setCardEditGroupDataObserver(CardEditGroupDataObserver cardEditGroupDataObserver) {
        mCardEditGroupDataObserver = cardEditGroupDataObserver;
    }

    /**
     * Writes the value into the field of every row not marked deleted and reformats each card it
     * finds. Rows without a card still get the table write. Amounts and totals are recomputed only
     * when the field is the current amount column.
     */
    public void updateRelationValue(String field, String value) {
        boolean amountRefresh = TextUtils.equals(field, mCurrAmountColumn);

        int count = mGroups.size();

        for (int i = 0; i < count; i++) {
            if (mGroups.valueAt(i) == -1) {
                continue;
            }

            int row = mGroups.keyAt(i);
            mTable.DataRows.get(row).setCellValue(field, value);

            CardInputBillListGroupPreference pref = findGroupPreference(row);
            if (pref != null) {
                formatCardBillGroupItem(mTable, row, pref);
                if (amountRefresh) {
                    String number = CellFormatter.formatCellByType(mTable, pref.getIndex(), mCurrAmountColumn, true).toString();
                    pref.changeAmount(mCurrAmountColumn, number);
                }
            }
        }

        if (amountRefresh) {
            onAmountDataChanged();
        }
    }

    /**
     * A negative row adds a new row, and any other row edits that row; each map value is converted
     * by the column's data type before the transaction writes it. A ParseException cancels the
     * transaction and returns false, leaving the cards unchanged. The whole update is synchronized
     * on this group.
     */
    public boolean updateRow(int row, HashMap<String, String> map) {

        boolean result = true;

        synchronized (this) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

            RCPDataRowTransaction tx = RCPDataRowTransaction.instance(mTable, row);

            tx.begin();
            if (row < 0) {
                try {
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();

                        String field = entry.getKey();
                        tx.updateCellValue(field, BillEditHelper.cardValueToDataTableCellValue(mTable.GetDataType(field), entry.getValue()));
                    }
                } catch (ParseException e) {
                    result = false;
                    tx.cancel();
                }
                if (result) {
                    tx.commit();

                    // After the commit the new row is taken to be the last one; for example 5 rows
                    // give index 4, recorded with state 1 (added).
                    int rowCount = mTable.RowsCount();

                    int movePos = rowCount > 0 ? rowCount - 1 : 0;
                    mGroups.append(movePos, 1);

                    CardInputBillListGroupPreference pref = createGroupChild(mTable, movePos);
                    addPreference(pref);

                    // With no amount column chosen yet, this passes null and the new card shows no
                    // amount.
                    changeItemAmountColumn(pref, mTable, pref.getIndex(), mCurrAmountColumn);

                    onAmountDataChanged();
                }
            } else {
                // An existing row must still have its card; if it is missing, a toast is shown and
                // false is returned without writing the map.
                CardInputBillListGroupPreference pref = findGroupPreference(row);
                if (pref != null) {
                    try {
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();

                            String field = entry.getKey();
                            tx.updateCellValue(field, BillEditHelper.cardValueToDataTableCellValue(mTable.GetDataType(field), entry.getValue()));
                        }
                    } catch (ParseException e) {
                        result = false;
                        tx.cancel();
                    }

                    if (result) {
                        tx.commit();
                        formatCardBillGroupItem(mTable, row, pref);
                        changeItemAmountColumn(pref, mTable, row, mCurrAmountColumn);

                        onAmountDataChanged();
                    }
                } else {
                    MessageDialogs.showShortToast(getContext(), (CharSequence) "视图缓存丢失");
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * onAddContentItem comes from the heading card and onUpdateContentItem from a row card, along
     * with that card's stored row index.
     */
    public interface CardContextItemEditListener {
        void onAddContentItem(RCPDataTable table);

        void onUpdateContentItem(RCPDataTable table, int row);
    }

    /**
     * onAmountDataChanged receives the summaries of the rows not marked deleted after each change
     * that affects amounts.
     */
    public interface CardEditGroupDataObserver {
        void updateData();

        void onAmountDataChanged(List<SummaryColumn> mDataSet);
    }
}
