/*
 * Builds an input card from data rows that a subclass supplies, keeps each row's CardInputItem
 * keyed by its column name, and sends every value change through a CardItemUpdateQueue. Changes
 * can come from an input observer, from the initial load or from a relation rule, and updateValue
 * walks the queue one entry at a time. Along the way it reloads data-select rows over the network
 * where needed, and at the end it evaluates formulas for the entries whose value changed. Formula
 * results come back through formulaEvalCompleted and are written into the items. The edit-node
 * listener is told when an update starts and when it ends, and the last refresh request is
 * cancelled when the card is removed.
 */
package com.welritor.erp.library.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TextHelper;
import com.welritor.erp.library.ui.bill.edit.BillEditHelper;
import com.welritor.erp.library.ui.bill.edit.BillEditRelationOtherListener;
import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.bill.edit.CardItemUpdateQueue;
import com.welritor.erp.library.ui.bill.edit.INodeQuoteObserver;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.card.input.CardInputCheckBoxPreference;
import com.welritor.erp.library.ui.card.input.CardInputDataSelectPreference;
import com.welritor.erp.library.ui.card.input.CardInputDatePreference;
import com.welritor.erp.library.ui.card.input.CardInputEditTextPreference;
import com.welritor.erp.library.ui.card.input.CardInputLookupPreference;
import com.welritor.erp.library.ui.card.input.CardInputObserver;
import com.welritor.erp.library.ui.card.input.CardInputUtils;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.formula.FormulaCompletedObserver;
import com.welritor.erp.library.utils.formula.FormulaHandler;
import com.welritor.erp.library.utils.formula.FormulaHelper;
import com.welritor.erp.library.utils.formula.FormulaQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CardInputNodeBasePreference extends CardPreferenceCategory implements FormulaCompletedObserver {

    /**
     * Rows keyed by ColName in load order, including hidden rows that get no preference; a later
     * row with the same ColName replaces the earlier entry.
     */
    protected final LinkedHashMap<String, CardInputItem> mItems = new LinkedHashMap<>();
    /**
     * Passed on to every data-select preference this card creates.
     */
    private final String currCookieKey;
    private CardEditNodeListener mCardEditNodeListener;
    private CardPreferenceManager mCardPreferenceManager;
    private INodeQuoteObserver mQuoteObserver;
    /**
     * Holds only the most recent refresh started by updateDataSelect, which is the one cancelled
     * in onPrepareForRemoval.
     */
    private Connect refreshDataConnect;

    /**
     * Shared by every input preference created here. A data-select input reports several columns
     * at once, so each key of its bundle becomes its own queue entry. Other inputs report only
     * their own key, and the new value is read back from the bound item.
     */
    private CardInputObserver mCardInputObserver = new CardInputObserver() {
        @Override
        public void completed(CardPreference cardPreference, Bundle valueBundle) {
            List<FormulaQueue.QueueItem> list = new ArrayList<>();
            if (cardPreference instanceof CardInputDataSelectPreference) {
                // A null bundle gives an empty queue, so updateValue only signals a start and then
                // an end with no updated items.
                if (valueBundle != null) {
                    for (String key : valueBundle.keySet()) {
                        String value = valueBundle.getString(key);
                        list.add(new FormulaQueue.QueueItem(key, value));
                    }
                }
                CardItemUpdateQueue queue = new CardItemUpdateQueue(list);
                updateValue(queue);
            } else {
                // Requires the preference key to be a ColName held in mItems.
                CardInputItem item = mItems.get(cardPreference.getKey());
                String value = item.getValue();
                list.add(new FormulaQueue.QueueItem(cardPreference.getKey(), value));
                CardItemUpdateQueue queue = new CardItemUpdateQueue(list);
                updateValue(queue);
            }
        }
    };
    private BillEditRelationOtherListener mRelationOtherListener;

    /**
     * Uses "facade_app" as the cookie key.
     */
    public CardInputNodeBasePreference(Context context, CardPreferenceManager manager, INodeQuoteObserver quoteObserver) {
        this(context, "facade_app", manager, quoteObserver);
    }

    public CardInputNodeBasePreference(Context context, String currCookieKey, CardPreferenceManager manager, INodeQuoteObserver quoteObserver) {
        super(context);
        this.currCookieKey = currCookieKey;
        mCardPreferenceManager = manager;
        mQuoteObserver = quoteObserver;
    }

    /**
     * Splits on semicolons, so "a;b" gives two expressions. The handler is told the expression
     * count before any of them is calculated, and results reach this object through
     * formulaEvalCompleted because it is the handler's observer. A failed expression shows its own
     * error dialog, and the remaining expressions are still calculated.
     */
    private void formatEval(String str) {
        String[] exps = str.split(";");
        FormulaHandler handler = new FormulaHandler(this);
        handler.setCount(exps.length);
        for (String exp : exps) {
            FormulaHelper helper = new FormulaHelper(handler, exp);
            boolean isEval = helper.calc();
            if (!isEval) {
                MessageDialogs.showErrorDialog(getContext(), "公式计算异常", helper.getErrorMessage());
            }
        }
    }

    /**
     * Picks the preference kind from checks in a fixed order: bit, data select, date, lookup, and
     * otherwise edit text, with the first match winning. Every kind reports changes to the shared
     * observer, and only the data-select kind also gets a fragment manager delegate and quote
     * values.
     */
    private CardPreference makeCardPrefItem(CardInputItem item) {
        CardPreference cardPreference;
        if (CardInputUtils.isBitCard(item)) {
            CardInputCheckBoxPreference checkBoxPreference = new CardInputCheckBoxPreference(getContext());
            checkBoxPreference.bindCardInputItem(item);
            /**
             * 事件监听
             */
            checkBoxPreference.addCardInputObserver(mCardInputObserver);
            cardPreference = checkBoxPreference;
        } else if (CardInputUtils.isDataSelectCard(item)) {
            CardInputDataSelectPreference editPreference = new CardInputDataSelectPreference(getContext(), currCookieKey, new CardInputDataSelectPreference.Delegate() {

                @Override
                public FragmentManager onNeedFragmentManager() {
                    return getContext().getSupportFragmentManager();
                }
            });
            editPreference.bindCardInputItem(item);
            /**
             * 事件监听
             */
            editPreference.addCardInputObserver(mCardInputObserver);
            // Lets the data-select input fill the columns it references from this card or from
            // other nodes before it queries.
            editPreference.setDataSelectQuoteObserver(new CardInputDataSelectPreference.DataSelectQuoteObserver() {
                @Override
                public Bundle onCreateQuoteValue(String[] quoteColumns) {
                    return setupQuoteColumnValue(quoteColumns);
                }
            });

            cardPreference = editPreference;
        } else if (CardInputUtils.isDateCard(item)) {
            CardInputDatePreference datePreference = new CardInputDatePreference(getContext());
            datePreference.bindCardInputItem(item);
            /**
             * 事件监听
             */
            datePreference.addCardInputObserver(mCardInputObserver);

            cardPreference = datePreference;
        } else if (CardInputUtils.isLookUpCard(item)) {
            CardInputLookupPreference lookUpPreference = new CardInputLookupPreference(getContext());
            lookUpPreference.bindCardInputItem(item);
            /**
             * 事件监听
             */
            lookUpPreference.addCardInputObserver(mCardInputObserver);
            cardPreference = lookUpPreference;
        } else {
            CardInputEditTextPreference integerPreference = new CardInputEditTextPreference(getContext());
            integerPreference.bindCardInputItem(item);
            /**
             * 事件监听
             */
            integerPreference.addCardInputObserver(mCardInputObserver);
            cardPreference = integerPreference;
        }
        return cardPreference;
    }

    protected abstract CardInputItem createCardItem(int index);

    /**
     * Rows are taken by index from 0 to the subclass count. Null rows are skipped, and hidden rows
     * are stored without a preference. updateItemsValue runs only after every row is stored, so
     * lookups during that load can read any row's value.
     */
    public void createPreferenceData() {
        mItems.clear();

        int count = getDataItemCount();

        for (int i = 0; i < count; i++) {
            CardInputItem cardInputItem = createCardItem(i);
            if (cardInputItem != null) {
                mItems.put(cardInputItem.ColName, cardInputItem);
                if (!cardInputItem.isHidden) {
                    addPreference(makeCardPrefItem(cardInputItem));
                }
            }
        }
        updateItemsValue();//数据装载完毕，执行数据操作
    }

    protected abstract int findIndexOfKeyForData(String key);

    /**
     * Returns "" for a column this card does not hold.
     */
    public String findValue(String key) {
        return mItems.containsKey(key) ? mItems.get(key).getValue() : "";
    }

    @Override
    public void formulaEvalCompleted(CardItemUpdateQueue queue) {
        updateFormulaEvalAfter(queue);
    }

    /**
     * Checks in load order, hidden rows included, and stops at the first required empty item with
     * a toast naming its caption.
     */
    public boolean checkDataSafe() {
        for (Map.Entry<String, CardInputItem> entry : mItems.entrySet()) {
            CardInputItem item = entry.getValue();
            if (item.isMust && item.isEmpty()) {
                MessageDialogs.showShortToastMessage(getContext(), TextHelper.concat("[", item.Caption, "]\t为必录项,不能为空!").toString());
                return false;
            }
        }
        return true;
    }

    protected abstract int getDataItemCount();

    protected abstract String getDataPrimaryKey();

    @Override
    public String getFormulaData(String key) {
        return findValue(key);
    }

    /**
     * Holds every item, not only edited ones, with each value formatted by BillEditHelper.
     */
    public HashMap<String, String> getChangedData() {
        HashMap<String, String> changedData = new HashMap<>();
        for (Map.Entry<String, CardInputItem> entry : mItems.entrySet()) {
            CardInputItem item = entry.getValue();
            changedData.put(item.ColName, BillEditHelper.formatNodeItemValueForNull(item));
        }
        return changedData;
    }

    /**
     * The context is always the manager's activity, which is also where data-select inputs get
     * their fragment manager.
     */
    @Override
    public FragmentActivity getContext() {
        return mCardPreferenceManager.getActivity();
    }

    public HashMap<String, CardInputItem> getItems() {
        return mItems;
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        if (refreshDataConnect != null) {
            ConnectManager.getInstance().cancelConnect(refreshDataConnect);
        }
    }

    /**
     * A column the subclass cannot find throws NullPointerException instead of returning a value.
     */
    public Object returnQuoteColumnValue(String columnName) {
        int colIndex = findIndexOfKeyForData(columnName);
        if (colIndex < 0) {
            throw new NullPointerException("列不存在");
        }
        CardInputItem cardInputItem = mItems.get(columnName);
        return cardInputItem.getValue();
    }

    public void setCardEditNodeListener(CardEditNodeListener mCardEditNodeListener) {
        this.mCardEditNodeListener = mCardEditNodeListener;
    }

    public void setRelationOtherListener(BillEditRelationOtherListener mRelationOtherListener) {
        this.mRelationOtherListener = mRelationOtherListener;
    }

    /**
     * Expects the queue to be positioned on a data-select entry. The value is written again, and
     * the shown preference reloads its data. On success the first result row fills the selection
     * before the queue resumes; on error a toast shows and the queue resumes without it. A hidden
     * item has no preference, so the queue continues at once.
     */
    public void updateDataSelect(final CardItemUpdateQueue queue) {
        FormulaQueue.QueueItem item = queue.get();
        final CardInputItem cardInfo = mItems.get(item.Key);
        cardInfo.changeValue(item.value.toString());
        CardPreference prefItem = findPreference(cardInfo.ColName);
        if (prefItem != null) {
            // Assumes the preference registered under this ColName is a data-select input.
            CardInputDataSelectPreference cardInputPref = (CardInputDataSelectPreference) prefItem;
            refreshDataConnect = cardInputPref.refreshDataSelect(new CardInputDataSelectPreference.RefreshDataDelegate() {

                @Override
                public void onRefreshCallback(RCPDataTable dataTable, boolean hasError, String message) {
                    if (!hasError) {
                        refreshUpdateDataSelectAfter(dataTable, 0, queue);
                    } else {
                        ToastCell.show(getContext(), message);
                        updateValue(queue);
                    }
                }
            });
        } else {
            updateValue(queue);
        }
    }

    /**
     * Each call handles one queue entry and then calls itself, directly or from the refresh
     * callback, for the next, so the queue is processed strictly in order even across network
     * waits.
     */
    public void updateValue(CardItemUpdateQueue queue) {
        // A start is signalled on every step, not only on the first one.
        onDataUpdateProgress(true);
        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem item = queue.get();
            CardInputItem cardInfo = mItems.get(item.Key);
            cardInfo.changeValue(item.value.toString());
            // Only non-empty data-select items with SelectType 1 take the network path, and a
            // relation for them is applied after the refresh instead of here.
            if (CardInputUtils.isDataSelectCard(cardInfo) && cardInfo.SelectType == 1 && !cardInfo.isEmpty()) {
                queue.changeUpdated(cardInfo.isChanged);
                updateDataSelect(queue);
            } else {
                queue.changeUpdated(cardInfo.isChanged);
                updateValueForRelation(cardInfo);
                updateValue(queue);
            }
        } else {
            List<FormulaQueue.QueueItem> updated = queue.getUpdatedItems();
            if (updated.size() <= 0) {
                onDataUpdateProgress(false);
            } else {
                // An updated item with a formula starts evaluation, and its end is signalled later
                // by formulaEvalCompleted. An updated item without a formula signals its end at
                // once. For example, two updated items, one with a formula and one without, give
                // one immediate end signal and a second one after the formula completes.
                for (FormulaQueue.QueueItem item : updated) {
                    CardInputItem cardInputItem = mItems.get(item.Key);
                    String formula = cardInputItem.Formulas;
                    if (!TextHelper.isEmpty(formula)) {
                        formatEval(formula);
                        continue;
                    }
                    onDataUpdateProgress(false);
                }
            }
        }
    }

    /**
     * The listener receives the inverse: starting an update sends false, and finishing one sends
     * true.
     */
    private void onDataUpdateProgress(boolean isUpdateProgress) {
        if (mCardEditNodeListener != null) {
            mCardEditNodeListener.onDataUpdateProgress(!isUpdateProgress);
        }
    }

    /**
     * Reads row rowIndex of the result: column 0 as the value, column 1 as the query key and
     * column 2 as the query value. Columns that are absent, or an empty table, leave "". For
     * example, a two-column result sets the value and the query key, and the query value stays "".
     * A hidden item has no preference to update, but its relation is still applied.
     */
    private void refreshUpdateDataSelect(RCPDataTable dataTable, int rowIndex, String key) {
        String value = "";
        String queryKey = "";
        String queryValue = "";
        if (dataTable != null && dataTable.RowsCount() > 0) {
            int size = dataTable.ColumnNames.size();
            if (size >= 1) {
                value = CellFormatter.getCellText(dataTable, rowIndex, 0, null).toString();
            }
            if (size >= 2) {
                queryKey = CellFormatter.getCellText(dataTable, rowIndex, 1, null).toString();
            }
            if (size >= 3) {
                queryValue = CellFormatter.getCellText(dataTable, rowIndex, 2, null).toString();
            }
        }
        CardInputItem cardInfo = mItems.get(key);
        CardPreference prefItem = mCardPreferenceManager.findPreference(cardInfo.ColName);
        if (prefItem instanceof CardInputDataSelectPreference) {
            ((CardInputDataSelectPreference) prefItem).setSelectedResult(value, queryKey, queryValue);
        }
        updateValueForRelation(cardInfo);
    }

    /**
     * The refresh callback always passes row 0, and the queue resumes after the selection and the
     * relation are applied.
     */
    private void refreshUpdateDataSelectAfter(RCPDataTable dataTable, int rowIndex, CardItemUpdateQueue queue) {
        FormulaQueue.QueueItem item = queue.get();
        refreshUpdateDataSelect(dataTable, rowIndex, item.Key);
        updateValue(queue);
    }

    /**
     * Each referenced name becomes a bracketed bundle key. For "table.col", a table equal to the
     * data primary key is read from this card; any other table is asked of the quote observer, and
     * the entry is left out when there is no observer. A name without a dot, or starting with one,
     * is looked up locally as a whole. For example, "T.price" with primary key "T" stores
     * "[price]" with this card's price value.
     */
    private Bundle setupQuoteColumnValue(String[] quoteColumns) {
        Bundle quoteBundle = new Bundle();
        if (quoteColumns != null && quoteColumns.length > 0) {
            for (String quoteName : quoteColumns) {
                int dotPos = quoteName.indexOf(".");
                if (dotPos > 0) {
                    String[] _t = quoteName.split("\\.");
                    String tableName = _t[0];
                    String columnName = _t[1];
                    if (TextUtils.equals(getDataPrimaryKey(), tableName)) {
                        String value = findValue(columnName);
                        quoteBundle.putString(TextHelper.concat("[", columnName, "]").toString(), value);
                    } else if (mQuoteObserver != null) {
                        String value = mQuoteObserver.getContextQuoteColumnValue(tableName, columnName);
                        quoteBundle.putString(TextHelper.concat("[", columnName, "]").toString(), value);
                    }
                } else {
                    String value = findValue(quoteName);
                    quoteBundle.putString(TextHelper.concat("[", quoteName, "]").toString(), value);
                }
            }
        }
        return quoteBundle;
    }

    /**
     * Writes each formula result into its item and records on the entry whether the item changed.
     * It triggers no further formulas, relations or refreshes, and signals the end once the queue
     * is spent.
     */
    private void updateFormulaEvalAfter(CardItemUpdateQueue queue) {
        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem item = queue.get();
            CardInputItem cardInfo = mItems.get(item.Key);
            cardInfo.changeValue(item.value.toString());
            item.isUpdated(cardInfo.isChanged);
            updateFormulaEvalAfter(queue);
        } else {
            onDataUpdateProgress(false);
        }
    }

    /**
     * Queues every visible, non-empty data-select item with SelectType 1 so its display is loaded
     * from the server. When there is none, nothing runs and no progress is signalled.
     */
    private void updateItemsValue() {
        List<FormulaQueue.QueueItem> list = new ArrayList<>();
        for (String key : mItems.keySet()) {
            CardInputItem item = mItems.get(key);
            if (!item.isHidden && CardInputUtils.isDataSelectCard(item) && item.SelectType == 1 && !item.isEmpty()) {
                list.add(new FormulaQueue.QueueItem(key, item.getValue()));
            }
        }
        if (list.size() > 0) {
            CardItemUpdateQueue cardItemUpdateQueue = new CardItemUpdateQueue(list);
            updateValue(cardItemUpdateQueue);
        }
    }

    /**
     * Acts only when Relations equals the fixed relation keyword. A target containing a dot
     * belongs to another node and goes to the relation listener together with this item's value. A
     * plain target is copied into that column of this card through a new queue, which can trigger
     * its own refreshes, relations and formulas.
     */
    private void updateValueForRelation(CardInputItem item) {
        String relation = item.Relations;
        if (!TextHelper.isEmpty(relation) && TextHelper.equals(relation, "替换")) {
            String colTo = item.AimFields;
            if (colTo.contains(".")) {
                if (mRelationOtherListener != null) {
                    mRelationOtherListener.onRelationOtherChanged(relation, colTo, item.getValue());
                }
            } else {
                List<FormulaQueue.QueueItem> list = new ArrayList<>();
                // The target column must exist. The queued item carries the target column and
                // this item's value.
                int idx = findIndexOfKeyForData(colTo);
                if (idx >= 0) {
                    list.add(new FormulaQueue.QueueItem(colTo, item.getValue()));
                    CardItemUpdateQueue cardItemUpdateQueue = new CardItemUpdateQueue(list);
                    updateValue(cardItemUpdateQueue);
                }
            }
        }
    }

    public boolean containsKey(String key) {
        return mItems == null ? false : mItems.containsKey(key);
    }

    /**
     * isProgress is true when an update has finished and false when one starts, as sent by
     * onDataUpdateProgress.
     */
    public interface CardEditNodeListener {
        void onDataUpdateProgress(boolean isProgress);
    }
}
