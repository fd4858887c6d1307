/*
 * Edits one row of an RCPDataTable as a list of card pages and keeps dependent values in step
 * while the user types. setData resets state, and buildItems creates a CardInputItem for every
 * column plus an input template for each visible one; every template reports edits through one
 * shared callback. Each edit becomes a CardItemUpdateQueue that processQueue walks item by item.
 * Along the way it waits for asynchronous data-select refreshes and applies "替换" relations as
 * nested queues, then runs the formulas of changed items, whose results return through
 * formulaEvalCompleted. collectItemValues and validateRequired read the final values.
 */
package com.welritor.erp.library.ui.input.erp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.Connect;
import com.welritor.erp.library.common.TextHelper;
import com.welritor.erp.library.ui.bill.edit.BillEditFormulaCompletedObserver;
import com.welritor.erp.library.ui.bill.edit.BillEditFormulaUpdate;
import com.welritor.erp.library.ui.bill.edit.BillEditHelper;
import com.welritor.erp.library.ui.bill.edit.BillEditRelationOtherListener;
import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.bill.edit.CardItemUpdateQueue;
import com.welritor.erp.library.ui.bill.edit.INodeQuoteObserver;
import com.welritor.erp.library.ui.card.input.CardInputDataSelectPreference;
import com.welritor.erp.library.ui.card.input.CardInputUtils;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.ui.input.erp.template.CheckBoxTemplate;
import com.welritor.erp.library.ui.input.erp.template.ComboTemplate;
import com.welritor.erp.library.ui.input.erp.template.DateTemplate;
import com.welritor.erp.library.ui.input.erp.template.DecimalInput;
import com.welritor.erp.library.ui.input.erp.template.ERPDataSelectTemplate;
import com.welritor.erp.library.ui.input.erp.template.ErpCommandInput;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.formula.FormulaHelper;
import com.welritor.erp.library.utils.formula.FormulaQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 控制器: 利用PageAdapter作为适配器,监听UI事件,根据Table数据行的类型创建对应的Template模板添加到本地的适配器之中
 * 这样，Table数据行的变化导致的数据变化可以通过Adapter关联到UI界面控件
 */
public class CardInputController extends PageAdapter implements BillEditFormulaCompletedObserver {

    private final String tableName;
    /**
     * Holds every column of the row in column order, hidden ones included; quote arguments,
     * formulas, collection and validation all read values from here. Queue keys are looked up in
     * this map without a null check, so each one must name a built column.
     */
    private final LinkedHashMap<String, CardInputItem> items = new LinkedHashMap<>();
    private RCPDataTable table;
    private int rowIndex;
    private CardInputPanel.BusyListener busyListener;
    private Connect connection;
    private INodeQuoteObserver quoteObserver;
    private BillEditRelationOtherListener relationListener;
    /**
     * Set by setData; when true, getEditRowIndex reports -1 instead of the stored row.
     */
    private boolean newRecord = false;

    /**
     * Shared by every template made in createTemplate. A data-select pick stores the chosen
     * parcelables on the template and queues only the key/value pairs found in RESULT_EXTRAS, so
     * the picked column is queued only if the extras carry its key. Any other input writes
     * RESULT_VALUE into its item and queues that item.
     */
    private ErpCommandInput.CommandListener templateCallback = new ErpCommandInput.CommandListener() {
        @Override
        public void onCommand(ErpCommandInput command, Bundle data) {
            List<FormulaQueue.QueueItem> items = new ArrayList<>();
            if (command instanceof ERPDataSelectTemplate) {
                ((ERPDataSelectTemplate) command).setItems(data.getParcelableArrayList("RESULT_VALUE"));

                Bundle extras = data.getBundle("RESULT_EXTRAS");
                if (extras != null) {
                    Set<String> keys = extras.keySet();
                    // Each extra becomes one queue item; with no extras the queue starts empty and
                    // processQueue goes straight to its exhausted branch.
                    for (String key : keys) {
                        String value = extras.getString(key);
                        items.add(new FormulaQueue.QueueItem(key, value));
                    }
                }
                CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
                processQueue(queue);
            } else {
                String newValue = data.getString("RESULT_VALUE");
                CardInputItem item = CardInputController.this.items.get(command.getKey());
                item.changeValueFromCard(newValue);
                // The queue gets the value read back after changeValueFromCard, not the raw
                // RESULT_VALUE, so it carries whatever form the item stored.
                String value = item.getValue();
                items.add(new FormulaQueue.QueueItem(command.getKey(), value));
                CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
                processQueue(queue);
            }
        }
    };

    public CardInputController(Context context, String tableName, INodeQuoteObserver quoteObserver) {
        super(context);
        this.tableName = tableName;
        this.quoteObserver = quoteObserver;
    }

    /**
     * Builds the query arguments for a data-select template, one "[column]" key per quote column.
     * Example: with TableName "T", both "T.Qty" and "Qty" put the card's Qty value under "[Qty]",
     * "U.Qty" asks quoteObserver for table U, and an unknown local column gives "".
     */
    private Bundle buildQuoteArgs(String[] quoteColumns) {
        Bundle args = new Bundle();
        if (quoteColumns != null && quoteColumns.length > 0) {
            for (String quoteColumn : quoteColumns) {
                // indexOf > 0 means a dot that is not the first character; a name starting with a
                // dot falls to the local branch under its full name.
                if (quoteColumn.indexOf(".") > 0) {
                    // Only the first two dot-separated parts are read, so "A.B.C" looks up column
                    // B of table A.
                    String[] temp = quoteColumn.split("\\.");
                    String fTableName = temp[0];
                    String fColName = temp[1];
                    // Compared with the TableName of the table given to setData, not the tableName
                    // passed to the constructor.
                    if (TextUtils.equals(getTableName(), fTableName)) {
                        String colValue = getItemValue(fColName);
                        args.putString(TextHelper.concat("[", fColName, "]").toString(), colValue);
                    } else {
                        // With no observer, a column from another table is left out of the
                        // arguments entirely.
                        if (quoteObserver != null) {
                            String colValue = quoteObserver.getContextQuoteColumnValue(fTableName, fColName);
                            args.putString(TextHelper.concat("[", fColName, "]").toString(), colValue);
                        }
                    }
                } else {
                    String colValue = getItemValue(quoteColumn);
                    args.putString(TextHelper.concat("[", quoteColumn, "]").toString(), colValue);
                }

            }
        }
        return args;
    }

    /**
     * Tests the item's kind in a fixed order (bit, data select, date, look-up, then the numeric
     * fallback), so an item that matches more than one test gets the first template. Each template
     * receives its item and the shared templateCallback.
     */
    private ErpCommandInput createTemplate(CardInputItem item) {
        ErpCommandInput lastInput;
        if (CardInputUtils.isBitCard(item)) {
            //bit类型 (对应CheckBox)
            CheckBoxTemplate template = new CheckBoxTemplate();
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
        } else if (CardInputUtils.isDataSelectCard(item)) {
            //选择类型 (对应ERPDataSelectTemplate)
            ERPDataSelectTemplate template = new ERPDataSelectTemplate(tableName);
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
            //setQuoteProvider 为设置查询的callback
            template.setQuoteProvider(new ERPDataSelectTemplate.QuoteProvider() {
                @Override
                public Bundle buildQuoteArgs(String[] quoteColumns) {
                    // Delegating at query time means the arguments reflect the latest edits, not
                    // the values present when the template was created.
                    return CardInputController.this.buildQuoteArgs(quoteColumns);
                }
            });
        } else if (CardInputUtils.isDateCard(item)) {
            //日期类型 (对应DateTemplate)
            DateTemplate template = new DateTemplate();
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
        } else if (CardInputUtils.isLookUpCard(item)) {
            //选择类型 (对应ComboTemplate)
            ComboTemplate template = new ComboTemplate();
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
        } else {//其他情况都采用的DecimalInput
            DecimalInput decimalInput = new DecimalInput();
            lastInput = decimalInput;
            decimalInput.setItem(item);
            decimalInput.setCommandListener(templateCallback);
        }
        return lastInput;
    }

    /**
     * 数据刷新返回后,应用结果并继续处理队列
     *
     * @param table
     * @param queue
     */
    private void applyRefreshResult(RCPDataTable table, CardItemUpdateQueue queue) {
        // queue.get() still returns the item that started the refresh, because nothing advances
        // the queue while the request is pending.
        FormulaQueue.QueueItem queueItem = queue.get();
        String key = queueItem.Key;
        applyTableToColumn(table, key);
        processQueue(queue);
    }

    /**
     * Lets the column's data-select template absorb the server result, then runs the item's
     * relations so a replace target receives the refreshed value; pages of other kinds only get
     * the relations step.
     */
    private void applyTableToColumn(RCPDataTable table, String colName) {
        CardInputItem item = items.get(colName);
        PageSource source = findPage(item.ColName);
        if (source instanceof ERPDataSelectTemplate) {
            ((ERPDataSelectTemplate) source).applyTable(table);
        }
        applyRelations(item);
    }

    private void addTemplate(ErpCommandInput input) {
        pages.add(input);
    }

    /**
     * Does nothing until setBusyListener has been called.
     */
    private void setBusy(boolean busy) {
        if (busyListener != null) {
            busyListener.onBusyChanged(busy == false);
        }
    }

    /**
     * Only the "替换" relation is handled, and it needs AimFields when set. A dotted target goes to
     * relationListener and is dropped if none is set. A local target that exists in the table
     * is queued with this item's current value.
     */
    private void applyRelations(CardInputItem item) {
        String relations = item.Relations;

        if (TextHelper.isEmpty(relations) == false) {
            if (TextHelper.equals(relations, "替换")) {
                //当前链接的字段
                String aimFields = item.AimFields;
                //如果有('.')则是带有表名(跨单替换)
                boolean mutilTable = aimFields.contains(".");
                if (mutilTable) {
                    if (relationListener != null) {
                        relationListener.onRelationOtherChanged(relations, aimFields, item.getValue());
                    }
                } else {
                    List<FormulaQueue.QueueItem> items = new ArrayList<>();
                    int columnIndex = table.getColumnIndex(aimFields);
                    if (columnIndex >= 0) {
                        items.add(new FormulaQueue.QueueItem(aimFields, item.getValue()));
                        //目标节点刷新
                        CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
                        // The nested queue starts at once, before the caller's queue resumes; if
                        // the target is itself a refreshing data-select field, its request is
                        // started and the caller carries on without waiting for it.
                        processQueue(queue);
                    }
                }
            }
        }
    }

    /**
     * Writes formula results into the items one by one, records on each queue item whether the
     * value changed, then lowers busy. These writes bypass processQueue, so they trigger no
     * relations, refreshes or further formulas.
     */
    private void applyQueueValues(CardItemUpdateQueue queue) {
        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem item = queue.get();
            CardInputItem cardItem = items.get(item.Key);
            cardItem.changeValue(item.value.toString());
            item.isUpdated(cardItem.isChanged);
            applyQueueValues(queue);
        } else {
            setBusy(false);
        }
    }

    /**
     * Runs every ';'-separated rule against one BillEditFormulaUpdate that is told the rule count
     * up front. String.split drops trailing empty parts, so "A;B;" gives 2 rules while "A;;B"
     * gives 3, one of them empty. A failing rule shows an error dialog and the remaining rules
     * still run.
     */
    private void runFormulas(String formulas) {
        String[] rules = formulas.split(";");
        BillEditFormulaUpdate update = new BillEditFormulaUpdate(this);
        update.setCount(rules.length);
        for (String rule : rules) {
            FormulaHelper helper = new FormulaHelper(update, rule);
            if (helper.calc() == false) {
                MessageDialogs.showErrorDialog(getContext(), "公式计算异常", helper.getErrorMessage());
            }
        }
    }

    /**
     * 对可见、需要刷新且有值的选择项,加入队列并刷新
     */
    private void refreshDataSelectItems() {
        List<FormulaQueue.QueueItem> items = new ArrayList<>();
        for (String key : this.items.keySet()) {
            CardInputItem item = this.items.get(key);
            // Hidden columns stay in items but have no template, so they are never refreshed here.
            if (item.isHidden) {
                continue;
            }
            if (item.isDataSelectRefresh() && item.isEmpty() == false) {
                items.add(new FormulaQueue.QueueItem(key, item.getValue()));
            }
        }
        // All qualifying fields share one queue, so their refreshes run one after another, each
        // starting when the previous callback continues the queue.
        if (items.size() > 0) {
            processQueue(new CardItemUpdateQueue(items));
        }
    }

    /**
     * @param table  table
     * @param row    {@link #getEditRowIndex()}
     * @param addNew 是否是 添加
     */
    public void setData(RCPDataTable table, int row, boolean addNew) {
        setName(table.TableName);
        this.table = table;
        this.rowIndex = row;
        this.newRecord = addNew;
        // Both collections are emptied, so buildItems must follow before the card shows anything.
        items.clear();
        pages.clear();
    }

    /**
     * Advances one item per call: writes the queued value and notes on the queue whether it
     * changed. A refreshing data-select field with a value hands off to an asynchronous refresh
     * whose callback re-enters here; any other item applies its relations and recurses. When the
     * queue is exhausted, changed items run their formulas. Busy is raised on every step.
     */
    public void processQueue(CardItemUpdateQueue queue) {
        setBusy(true);
        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem queueItem = queue.get();
            CardInputItem item = items.get(queueItem.Key);
            item.changeValue(queueItem.value.toString());
            if (item.isDataSelectRefresh() && item.isEmpty() == false) {
                /*
                 * 异步刷新，请求服务器数据，进而根据获取的数据，修改其他值，
                 *
                 * @see #applyTableToColumn(RCPDataTable, String)
                 * @see #applyQueueValues(CardItemUpdateQueue)
                 */
                queue.changeUpdated(item.isChanged);
                refreshDataSelect(queue);
            } else {
                queue.changeUpdated(item.isChanged);
                applyRelations(item);
                processQueue(queue);
            }
        } else {
            List<FormulaQueue.QueueItem> updatedItems = queue.getUpdatedItems();
            if (updatedItems.size() <= 0) {
                setBusy(false);
            } else {
                // Each changed item runs its own formulas; an item without formulas lowers busy
                // even while another item's formulas may still be pending.
                for (FormulaQueue.QueueItem updatedItem : updatedItems) {
                    CardInputItem item = items.get(updatedItem.Key);
                    String formulas = item.Formulas;
                    if (TextHelper.isEmpty(formulas) == false) {
                        runFormulas(formulas);
                    } else {
                        setBusy(false);
                    }
                }
            }
        }
    }

    public void setBusyListener(CardInputPanel.BusyListener listener) {
        this.busyListener = listener;
    }


    /**
     * An unknown column yields "" instead of failing, which quote arguments and formula variables
     * rely on.
     */
    public String getItemValue(String colName) {
        return this.items.containsKey(colName) ? this.items.get(colName).getValue() : "";
    }

    /**
     * Refreshes the current queue item's data-select field without advancing the queue. The page
     * found for the column is cast to ERPDataSelectTemplate, so only such columns should reach
     * here. On success the result is applied before the queue continues; on cancel the message is
     * toasted and the queue continues with nothing applied. Without a page it continues at once.
     */
    public void refreshDataSelect(final CardItemUpdateQueue queue) {
        FormulaQueue.QueueItem queueItem = queue.get();
        CardInputItem item = items.get(queueItem.Key);
        item.changeValue(queueItem.value.toString());
        PageSource page = findPage(item.ColName);
        if (page != null) {
            /*
             * 异步返回
             * @see {@link #applyRefreshResult(RCPDataTable, CardItemUpdateQueue)}
             */
            connection = ((ERPDataSelectTemplate) page).refreshData(getContext(), new CardInputDataSelectPreference.RefreshDataDelegate() {
                @Override
                public void onRefreshCallback(RCPDataTable table, boolean cancel, String message) {
                    if (cancel == false) {
                        applyRefreshResult(table, queue);
                    } else {
                        ToastCell.show(getContext(), message);
                        processQueue(queue);
                    }
                }
            });
        } else {
            processQueue(queue);
        }
    }

    /**
     * Requires setData to have been called, since the name comes from its table.
     */
    public String getTableName() {
        return table.TableName;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    public int getEditRowIndex() {
        // Example: after setData(table, 3, true) this returns -1; with addNew false it returns 3.
        return isNewRecord() ? -1 : rowIndex;
    }

    @Override
    public String getFormulaData(String param) {
        return getItemValue(param);
    }

    /**
     * @see #processQueue(CardItemUpdateQueue)
     */
    @Override
    public void formulaEvalCompleted(CardItemUpdateQueue queue) {
        applyQueueValues(queue);
    }


    /**
     * 构建界面
     */
    public void buildItems() {
        // Requires setData first, which supplies the table and row index.
        int columnCount = table.ColumnsCount();
        for (int i = 0; i < columnCount; i++) {
            CardInputItem item = new CardInputItem(table, rowIndex, i);
            // Every column is stored before the hidden check, so hidden values still reach
            // collectItemValues, validateRequired, quote arguments and formulas; a repeated column
            // name keeps the later item.
            items.put(item.ColName, item);
            if (item.isHidden) {
                continue;
            }
            //通过Item 创建对应的Template
            final ErpCommandInput lastInput = createTemplate(item);
            addTemplate(lastInput);
        }
        // Runs only after every item exists, so refreshes and relations triggered by prefilled
        // data-select fields can find their target columns.
        refreshDataSelectItems();
    }

    /**
     * Maps each column name to its value as formatted by
     * BillEditHelper.formatNodeItemValueForNull, hidden columns included; the HashMap does not
     * keep column order.
     */
    public HashMap<String, String> collectItemValues() {
        HashMap<String, String> combineValues = new HashMap<>();
        for (Map.Entry<String, CardInputItem> entry : items.entrySet()) {
            CardInputItem item = entry.getValue();
            combineValues.put(item.ColName, BillEditHelper.formatNodeItemValueForNull(item));
        }
        return combineValues;
    }

    /**
     * Walks items in column order and stops at the first item that needs checking and is empty,
     * toasting its caption with trailing hashes stripped; returns true only when no such item
     * exists.
     */
    public boolean validateRequired() {
        for (Map.Entry<String, CardInputItem> entry : items.entrySet()) {
            CardInputItem item = entry.getValue();
            if (item.needCheckSafe()) {
                if (item.isEmpty()) {
                    ToastCell.show(getContext(), TextHelper.concat("[", BubbleSpanHelper.stripTrailingHashes(item.Caption), "]\t为必录项,不能为空!").toString());
                    return false;
                }
            }
        }
        return true;
    }
}
