/*
 * Builds one editable card section for a single row of an RCPDataTable and keeps that row's column
 * values in CardInputItem objects while the user edits. bindData must come before setupItemInfos,
 * which creates one item per column and an input preference for each visible one. Each card edit,
 * replacement relation or data-select result becomes a CardItemUpdateQueue. updateValue walks that
 * queue recursively, pausing for asynchronous data-select refreshes, then evaluates the formulas
 * of changed items and applies their results through formulaEvalCompleted. The listener hears when
 * a chain starts and ends, and getChangedData or getChangedDataTable read the edited values back.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TextHelper;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.card.CardPreferenceCategory;
import com.welritor.erp.library.ui.card.CardPreferenceManager;
import com.welritor.erp.library.ui.card.input.CardInputCheckBoxPreference;
import com.welritor.erp.library.ui.card.input.CardInputDataSelectPreference;
import com.welritor.erp.library.ui.card.input.CardInputDatePreference;
import com.welritor.erp.library.ui.card.input.CardInputEditTextPreference;
import com.welritor.erp.library.ui.card.input.CardInputLookupPreference;
import com.welritor.erp.library.ui.card.input.CardInputObserver;
import com.welritor.erp.library.ui.card.input.CardInputUtils;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.formula.FormulaHelper;
import com.welritor.erp.library.utils.formula.FormulaQueue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardEditNodePreference extends CardPreferenceCategory implements BillEditFormulaCompletedObserver {

    /**
     * Notified at the start and end of each update chain; see onDataUpdateProgress for what the
     * flag means.
     */
    public interface CardEditNodeListener {
        void onDataUpdateProgress(boolean succeed);
    }

    private CardPreferenceManager mCardPreferenceManager;
    private CardEditNodeListener mCardEditNodeListener;
    private INodeQuoteObserver mQuoteObserver;
    private RCPDataTable mTable;
    /**行号*/
    private int mPosition;
    /**
     * Column name to input item, in table column order because setupItemInfos inserts by index; it
     * also holds hidden columns, and bindData replaces it with an empty map.
     */
    private LinkedHashMap<String, CardInputItem> mItems;
    /**
     * Holds only the most recent data-select refresh so onPrepareForRemoval can cancel it; an
     * earlier request is overwritten here.
     */
    private Connect refreshDataConnect;
    private BillEditRelationOtherListener mRelationOtherListener;
    /**
     * Shared by every preference made in makeCardPrefItem. A data-select card reports several
     * columns at once as Bundle keys and values, so each pair becomes one queue item; for any
     * other card, the value currently stored in the item found by the card's key is queued. Both
     * paths start the chain through updateValue.
     */
    private CardInputObserver mCardInputObserver = new CardInputObserver() {

        @Override
        public void completed(CardPreference provider, Bundle extras) {
            List<FormulaQueue.QueueItem> queues = new ArrayList<>();
            if (provider instanceof CardInputDataSelectPreference) {
                Bundle updateExtras = extras;
                if (updateExtras != null) {
                    for (String key : updateExtras.keySet()) {
                        String value = updateExtras.getString(key);
                        queues.add(new FormulaQueue.QueueItem(key, value));
                    }
                }

                CardItemUpdateQueue queue = new CardItemUpdateQueue(queues);
                updateValue(queue);
            }else {
                CardInputItem item = mItems.get(provider.getKey());
                String str = item.getValue();
                queues.add( new FormulaQueue.QueueItem(provider.getKey(), str) );
                CardItemUpdateQueue queue = new CardItemUpdateQueue(queues);
                updateValue(queue);
            }
        }
    };
    /**
     * Passed to every data-select preference; the three-argument constructor supplies
     * "facade_app".
     */
    private final String currCookieKey;

    public CardEditNodePreference(Context context, CardPreferenceManager groupManager,INodeQuoteObserver quoteObserver) {
        this(context, "facade_app",groupManager,quoteObserver);
    }

    public CardEditNodePreference(Context context, String cookieKey, CardPreferenceManager groupManager,INodeQuoteObserver quoteObserver) {
        super(context);
        currCookieKey = cookieKey;
        mCardPreferenceManager = groupManager;
        mQuoteObserver = quoteObserver;
    }

    /**
     * Splits a semicolon-separated formula list and runs each part through its own FormulaHelper,
     * all sharing one BillEditFormulaUpdate that has this node as its completion observer and the
     * number of parts as its count, e.g. two for "A;B". A part that fails shows an error dialog,
     * and the remaining parts still run.
     */
    private void formatEval(String formulas) {
        String[] items = formulas.split(";");

        BillEditFormulaUpdate updateManager = new BillEditFormulaUpdate(this);
        updateManager.setCount(items.length);
        for (String itemSrc : items) {
            FormulaHelper formulaHelper = new FormulaHelper(updateManager, itemSrc);
            //公式计算
            if (!formulaHelper.calc()) {
                MessageDialogs.showErrorDialog(getContext(), "公式计算异常", formulaHelper.getErrorMessage());
            }
        }
    }

    /**创建cardPrefItem*/
    private CardPreference makeCardPrefItem(CardInputItem item) {
        CardPreference cardPref = null;
        // The checks run in this order and the first match wins, so an item that is both a bit
        // card and a data-select card becomes a check box; anything unmatched falls back to an
        // edit text.
        if (CardInputUtils.isBitCard(item)) {//布尔类型
            CardInputCheckBoxPreference checkBoxPreference = new CardInputCheckBoxPreference(getContext());
            checkBoxPreference.bindCardInputItem(item);
            checkBoxPreference.addCardInputObserver(mCardInputObserver);
            cardPref = checkBoxPreference;
        } else if (CardInputUtils.isDataSelectCard(item)) {//数据选择
            CardInputDataSelectPreference dataSelectPreference = new CardInputDataSelectPreference(getContext(), currCookieKey, new CardInputDataSelectPreference.Delegate() {
                @Override
                public FragmentManager onNeedFragmentManager() {
                    // Works because getContext is overridden to return the manager's
                    // FragmentActivity.
                    return getContext().getSupportFragmentManager();
                }
            });
            dataSelectPreference.bindCardInputItem(item);
            dataSelectPreference.addCardInputObserver(mCardInputObserver);
            dataSelectPreference.setDataSelectQuoteObserver(new CardInputDataSelectPreference.DataSelectQuoteObserver() {
                @Override
                public Bundle onCreateQuoteValue(String[] cols) {
                    // Lets the card ask this node for the current values of its quote columns
                    // whenever it needs them.
                    return setupQuoteColumnValue(cols);
                }
            });
            cardPref = dataSelectPreference;
        } else if (CardInputUtils.isDateCard(item)) {//日期
            CardInputDatePreference datePreference = new CardInputDatePreference(getContext());
            datePreference.bindCardInputItem(item);
            datePreference.addCardInputObserver(mCardInputObserver);
            cardPref = datePreference;
        } else if (CardInputUtils.isLookUpCard(item)) {
            CardInputLookupPreference lookupPreference = new CardInputLookupPreference(getContext());
            lookupPreference.bindCardInputItem(item);
            lookupPreference.addCardInputObserver(mCardInputObserver);
            cardPref = lookupPreference;
        } else {
            CardInputEditTextPreference textPreference = new CardInputEditTextPreference(getContext());
            textPreference.bindCardInputItem(item);
            textPreference.addCardInputObserver(mCardInputObserver);
            cardPref = textPreference;
        }
        return cardPref;
    }
    /**通知数据更新进度*/
    private void onDataUpdateProgress(boolean states) {
        if (mCardEditNodeListener != null) {
            // The flag is inverted: true (work starting) reaches the listener as false, and false
            // (work finished) reaches it as true.
            mCardEditNodeListener.onDataUpdateProgress(!states);
        }
    }

    /**
     * Copies the first three columns of the given result row into the data-select card for colName
     * as its selected result, then applies that item's replacement relation. Missing columns or an
     * empty table give empty strings, so a two-column result leaves the third value as "".
     */
    private void refreshUpdateDataSelect(RCPDataTable table, int position, String colName) {
        String col1Value = "";
        String col2Value = "";
        String col3Value = "";

        if (table != null && table.RowsCount() > 0) {
            int colSize = table.ColumnNames.size();

            col1Value = colSize >= 1 ? CellFormatter.getCellString(table, position, 0) : "";
            col2Value = colSize >= 2 ? CellFormatter.getCellString(table, position, 1) : "";
            col3Value = colSize >= 3 ? CellFormatter.getCellString(table, position, 2) : "";
        }

        CardInputItem inputItem = mItems.get(colName);
        // Looked up through the manager by the item's column name.
        CardPreference prefProvider = mCardPreferenceManager.findPreference(inputItem.ColName);
        if (prefProvider instanceof CardInputDataSelectPreference) {
            CardInputDataSelectPreference preference = (CardInputDataSelectPreference) prefProvider;
            preference.setSelectedResult(col1Value, col2Value, col3Value);
        }
        updateValueForRelation(inputItem);
    }

    private void refreshUpdateDataSelectAfter(RCPDataTable table, int position, CardItemUpdateQueue queue) {
        // Fills the card from the refreshed row for the item the queue currently points at, then
        // resumes the queue where it stopped.
        refreshUpdateDataSelect(table, position, queue.get().Key);
        updateValue(queue);
    }

    /**
     * Builds a Bundle keyed "[column]" for each quote column. "T.C" takes C from this row when T
     * is this table's name, otherwise asks mQuoteObserver, and adds nothing when there is no
     * observer. A plain name, or one starting with a dot, is read from this row. For example
     * "Head.Code" with a foreign table yields the key "[Code]" with the observer's value. Only the
     * first two dot-separated parts are used.
     */
    private Bundle setupQuoteColumnValue(String[] mQuoteColumns) {
        Bundle bundle = new Bundle();
        if (mQuoteColumns != null && mQuoteColumns.length > 0) {
            for (String colItem : mQuoteColumns) {
                if (colItem.indexOf(".") > 0) {
                    String[] items = colItem.split("\\.");
                    String itemTableName = items[0];
                    String itemColName = items[1];
                    if (TextUtils.equals(getTableName(), itemTableName)) {
                        bundle.putString(TextHelper.concat("[", itemColName, "]").toString(), findValue(itemColName));
                    } else if (mQuoteObserver != null) {
                        String itemValue = mQuoteObserver.getContextQuoteColumnValue(itemTableName, itemColName);
                        bundle.putString(TextHelper.concat("[", itemColName, "]").toString(), itemValue);
                    }
                } else {
                    bundle.putString(TextHelper.concat("[", colItem, "]").toString(), findValue(colItem));
                }
            }
        }
        return bundle;
    }

    /**
     * Applies formula results in queue order, marking each queue item with whether its input
     * actually changed. It runs no relations and no further formulas, and signals the end once the
     * queue is exhausted. Recursion depth equals the number of remaining items.
     */
    private void updateFormulaEvalAfter(CardItemUpdateQueue queue) {

        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem item = queue.get();
            CardInputItem inputItem = mItems.get(item.Key);
            //赋值
            inputItem.changeValue(item.value.toString());//值的变动，有可能公式，有可能其他列的数据关联
            item.isUpdated(inputItem.isChanged);
            updateFormulaEvalAfter(queue);
        } else {
            onDataUpdateProgress(false);
        }
    }

    /**更新初始化值不为空的数据选择的再次获取内容值*/
    private void updateItemsValue() {
        List<FormulaQueue.QueueItem> displayGuides = new ArrayList<>();
        for (String key : mItems.keySet()) {
            CardInputItem it = mItems.get(key);
            if (!it.isHidden && CardInputUtils.isDataSelectCard(it) && it.SelectType == 1 && !it.isEmpty()) {
                //可显示且数据选择且想要刷新数据的类型且当前已经赋值了内容
                displayGuides.add(new FormulaQueue.QueueItem(key, it.getValue()));
            }
        }
        // Sending them through updateValue re-applies the same values, and for these items that
        // triggers the data-select refresh, so each card's selected result is reloaded.
        if (displayGuides.size() > 0) {
            CardItemUpdateQueue queue = new CardItemUpdateQueue(displayGuides);
            updateValue(queue);
        }
    }

    /**
     * Only the relation value "替换" acts; it copies the item's value to AimFields. A target
     * containing a dot belongs to another table and goes to mRelationOtherListener. Otherwise it
     * is queued for this row only when mTable has that column, so an unknown name is ignored.
     */
    private void updateValueForRelation(CardInputItem item) {
        String relation = item.Relations;
        if (TextHelper.isEmpty(relation) || !TextHelper.equals(relation, "替换")) {
            return;
        }
        String aim = item.AimFields;
        if (aim.contains(".")) {
            //跨表关联
            if (mRelationOtherListener != null) {
                mRelationOtherListener.onRelationOtherChanged(relation, aim, item.getValue());
            }
        } else {
            List<FormulaQueue.QueueItem> items = new ArrayList<>();
            if (mTable.getColumnIndex(aim) >= 0) {
                items.add(new FormulaQueue.QueueItem(aim, item.getValue()));
                CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
                updateValue(queue);
            }
        }
    }

    /**
     * Must precede setupItemInfos, which reads mTable and mPosition and fills the fresh map;
     * calling it again drops all earlier items.
     */
    public void bindData(RCPDataTable table, int position) {
        mTable = table;
        mPosition = position;
        mItems = new LinkedHashMap<>();
    }

    public boolean checkDataSafe() {
        // Checks every item in column order, hidden ones included, and reports only the first
        // required item that is empty. With two empty required columns, only the earlier caption
        // is toasted.
        for (Map.Entry<String, CardInputItem> stringCardInputItemEntry : mItems.entrySet()) {
            CardInputItem itemProvider = stringCardInputItemEntry.getValue();
            if (itemProvider.isMust && itemProvider.isEmpty()) {
                String tip = TextHelper.concat("[", itemProvider.Caption, "]\t为必录项,不能为空!").toString();
                MessageDialogs.showShortToastMessage(getContext(), tip);
                return false;
            }
        }
        return true;
    }

    public boolean containsKey(String key) {
        // Usable before bindData, unlike findValue, which needs mItems to exist.
        return mItems == null ? false : mItems.containsKey(key);
    }

    public String findValue(String colName) {
        // An unknown column gives "" rather than null; a known column returns its item's value as
        // is.
        return mItems.containsKey(colName) ? mItems.get(colName).getValue() : "";
    }

    @Override
    public void formulaEvalCompleted(CardItemUpdateQueue queue) {
        // Entry point for formula results; updateFormulaEvalAfter applies the queue's items.
        updateFormulaEvalAfter(queue);
    }

    public HashMap<String, String> getChangedData() {
        // Includes every item, changed or not, keyed by column name, with each value passed
        // through BillEditHelper.formatNodeItemValueForNull.
        HashMap<String, String> data = new HashMap<>();
        String value;

        for (Map.Entry<String, CardInputItem> prefProvider : mItems.entrySet()) {
            CardInputItem item = prefProvider.getValue();
            value = BillEditHelper.formatNodeItemValueForNull(item);
            data.put(item.ColName, value);
        }
        return data;
    }

    public RCPDataTable getChangedDataTable() throws ParseException {
        // Writes each item's value back into row mPosition of the bound table itself, converted by
        // the column's data type, and returns that same table. Columns without an item keep their
        // values, and a conversion may throw ParseException.
        RCPDataRow row = mTable.GetDataRow(mPosition);
        for (String cName : mTable.ColumnNames) {
            if (mItems.containsKey(cName)) {
                CardInputItem cItem = mItems.get(cName);
                String typeString = mTable.GetDataType(cName);
                row.setCellValue(cItem.ColName, BillEditHelper.cardValueToDataTableCellValue(typeString, cItem.getValue()));
            }
        }
        return mTable;
    }

    public String getColumnName(int colIndex) {
        return mTable.GetColumnName(colIndex);
    }

    @Override
    public FragmentActivity getContext() {
        // Narrowed to FragmentActivity so data-select cards can reach the support FragmentManager.
        return mCardPreferenceManager.getActivity();
    }

    @Override
    public String getFormulaData(String col) {
        return findValue(col);
    }

    public HashMap<String, CardInputItem> getItems() {
        return mItems;
    }

    public String getTableName() {
        return mTable.TableName;
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        // Cancels the last pending data-select refresh started by updateDataSelect.
        if (refreshDataConnect != null) {
            ConnectManager.getInstance().cancelConnect(refreshDataConnect);
        }
    }

    public Object returnQuoteColumnValue(String col) {
        // A column missing from the table throws NullPointerException with a message; a column
        // present in the table is expected to have an item.
        if (mTable.ColumnNames.indexOf(col) < 0) {
            throw new NullPointerException("列不存在");
        }
        return mItems.get(col).getValue();
    }

    public void setCardEditNodeListener(CardEditNodeListener cardEditNodeListener) {
        mCardEditNodeListener = cardEditNodeListener;
    }

    public void setRelationOtherListener(BillEditRelationOtherListener relationOtherListener) {
        mRelationOtherListener = relationOtherListener;
    }

    /**
     * Creates one item per table column and a preference only for the visible ones, in column
     * order, then refreshes data-select displays through updateItemsValue. Requires bindData
     * first.
     */
    public void setupItemInfos() {
        final int columnCount = mTable.ColumnsCount();
        for (int i = 0; i < columnCount; i++) {
            //初始化数据
            CardInputItem itemProvider = new CardInputItem(mTable, mPosition, i);
            // Hidden columns are still stored, so their values appear in getChangedData and can be
            // read by formulas and quotes.
            mItems.put(itemProvider.ColName, itemProvider);
            //隐藏项不添加进去
            if (!itemProvider.isHidden) {
                CardPreference cardPref = makeCardPrefItem(itemProvider);
                addPreference(cardPref);
            }
        }
        //查找包含如果存在显示型的数据选择，并更新赋值
        updateItemsValue();
    }

    /**
     * Asynchronous step of updateValue. It applies the current queue item, then asks its
     * data-select card to reload. On success, row 0 of the result fills the card and the queue
     * resumes. On error a toast is shown and the queue resumes anyway. With no card for the
     * column, the queue resumes at once. The queue is not advanced here.
     */
    public void updateDataSelect(CardItemUpdateQueue mQueue) {
        CardItemUpdateQueue queue = mQueue;
        FormulaQueue.QueueItem item = queue.get();
        CardInputItem inputItem = mItems.get(item.Key);
        //赋兄弟值
        inputItem.changeValue(item.value.toString());//值的变动，有可能公式，有可能其他列的数据关联
        //刷新数据
        CardInputDataSelectPreference itemPref = (CardInputDataSelectPreference) findPreference(inputItem.ColName);
        if (itemPref != null) {
            // Kept so onPrepareForRemoval can cancel this request.
            refreshDataConnect = itemPref.refreshDataSelect(new CardInputDataSelectPreference.RefreshDataDelegate() {

                @Override
                public void onRefreshCallback(RCPDataTable table, boolean hasError, String errorMessage) {
                    if (!hasError) {
                        refreshUpdateDataSelectAfter(table, 0, queue);
                    } else {
                        ToastCell.show(getContext(), errorMessage);
                        updateValue(queue);
                    }
                }
            });
        } else {
            updateValue(queue);
        }
    }

    /**
     * Walks the queue one item per recursive call. Each item's value is applied and the item is
     * marked with whether it changed. Replacement relations then run as nested queues before the
     * next item. A data-select item with SelectType 1 and a value pauses the walk for an
     * asynchronous refresh that calls back into updateValue. Once the queue is empty, formulas of
     * the updated items are evaluated.
     */
    public void updateValue(CardItemUpdateQueue queue) {
        onDataUpdateProgress(true);
        //更新输入项
        if (queue.hasNext()) {

            //从队列里取
            queue.next();
            FormulaQueue.QueueItem item = queue.get();
            CardInputItem inputItem = mItems.get(item.Key);
            //赋兄弟值
            inputItem.changeValue(item.value.toString());//值的变动，有可能公式，有可能其他列的数据关联

            //当前赋值的卡片数据选择类型，且，需要重新刷新数据，刷新数据后再更新其他值
            if (CardInputUtils.isDataSelectCard(inputItem) && inputItem.SelectType == 1 && !inputItem.isEmpty()) {
                queue.changeUpdated(inputItem.isChanged);
                updateDataSelect(queue);
            } else {
                queue.changeUpdated(inputItem.isChanged);
                //更新brother刷新相关
                updateValueForRelation(inputItem);

                // Each item is handled by a nested call, so recursion depth grows with queue
                // length.
                updateValue(queue);
            }
        } else {
            //计算公式和汇总
            List<FormulaQueue.QueueItem> displayItems = queue.getUpdatedItems();

            //存在有公式的，计算公式和汇总
            if (displayItems.size() <= 0) {
                // No updated items means there are no formulas to run, so the chain ends here.
                onDataUpdateProgress(false);
            } else {
                for (FormulaQueue.QueueItem formula_helper : displayItems) {
                    CardInputItem item = mItems.get(formula_helper.Key);
                    String formulas = item.Formulas;
                    //公式计算
                    if (!TextHelper.isEmpty(formulas)) {
                        // Each updated item with formulas starts its own evaluation, whose results
                        // come back through formulaEvalCompleted. An item without formulas signals
                        // the end at once, so the listener may hear it more than once in one pass.
                        formatEval(formulas);
                    } else {
                        onDataUpdateProgress(false);
                    }
                }
            }
        }
    }

}
