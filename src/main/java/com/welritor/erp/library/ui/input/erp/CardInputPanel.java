/*
 * Edits one row of an RCPDataTable as a list of card pages and can write the edits back into that
 * row. setData resets state, and buildItems creates a CardInputItem for every column plus a
 * template for each visible one; every template reports edits through one shared callback. Each
 * edit becomes a CardItemUpdateQueue that processQueue walks step by step. It pauses for
 * asynchronous data-select refreshes and applies "替换" relations inside this table or hands
 * other-table ones to the relation listener. Finally it runs the formulas of changed items, which
 * return through formulaEvalCompleted. writeBackRow copies values into the row, and
 * validateRequired checks required fields.
 */
package com.welritor.erp.library.ui.input.erp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataRow;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardInputPanel extends PageAdapter implements BillEditFormulaCompletedObserver {

    private final String tableName;
    /**
     * Every column of the row in column order, hidden ones included; values for quotes, formulas,
     * write-back and validation are read here, and queue keys must name entries in it.
     */
    private final LinkedHashMap<String, CardInputItem> items = new LinkedHashMap<>();
    private RCPDataTable table;
    private int rowIndex;
    private BusyListener busyListener;
    private Connect connection;
    private INodeQuoteObserver quoteObserver;
    private BillEditRelationOtherListener relationListener;
    /**
     * Used by every template. A data-select result stores the picked parcelables on the template
     * and queues only the RESULT_EXTRAS pairs; any other input writes RESULT_VALUE into the item
     * named by the command's key and queues the value read back from it.
     */
    private ErpCommandInput.CommandListener templateCallback = new ErpCommandInput.CommandListener() {
        @Override
        public void onCommand(ErpCommandInput command, Bundle data) {
            List<FormulaQueue.QueueItem> items = new ArrayList<>();
            if (command instanceof ERPDataSelectTemplate) {
                ((ERPDataSelectTemplate) command).setItems(data.getParcelableArrayList("RESULT_VALUE"));
                Bundle extras = data.getBundle("RESULT_EXTRAS");
                // Without extras the queue is empty and processQueue goes straight to its
                // exhausted branch.
                if (extras != null) {
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                        String value = extras.getString(key);
                        items.add(new FormulaQueue.QueueItem(key, value));
                    }
                }
                CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
                processQueue(queue);
            } else {
                String newValue = data.getString("RESULT_VALUE");
                CardInputItem item = CardInputPanel.this.items.get(command.getKey());
                item.changeValueFromCard(newValue);
                String value = item.getValue();
                items.add(new FormulaQueue.QueueItem(command.getKey(), value));
                CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
                processQueue(queue);
            }
        }
    };

    public CardInputPanel(Context context, String tableName, INodeQuoteObserver quoteObserver) {
        super(context);
        this.tableName = tableName;
        this.quoteObserver = quoteObserver;
    }

    /**
     * Produces one "[column]" argument per quote column for a data-select query. Example: with
     * TableName "T", "T.Qty" and "Qty" both map "[Qty]" to the card's Qty value, while "U.Qty" is
     * asked of quoteObserver and omitted when there is none.
     */
    private Bundle buildQuoteArgs(String[] quoteColumns) {
        Bundle args = new Bundle();
        if (quoteColumns != null && quoteColumns.length > 0) {
            for (String quoteColumn : quoteColumns) {
                // A dot at index 0 does not count, so ".Qty" is looked up locally under its full
                // name.
                if (quoteColumn.indexOf(".") > 0) {
                    // Parts after the second are ignored: "A.B.C" reads column B of table A.
                    String[] temp = quoteColumn.split("\\.");
                    String fTableName = temp[0];
                    String fColName = temp[1];
                    // Uses the TableName of the table set by setData, not the constructor's
                    // tableName.
                    if (TextUtils.equals(getTableName(), fTableName)) {
                        String colValue = getItemValue(fColName);
                        args.putString(TextHelper.concat("[", fColName, "]").toString(), colValue);
                    } else {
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
     * fallback), so the first match wins. Each template gets its item and the shared
     * templateCallback.
     */
    private ErpCommandInput createTemplate(CardInputItem item) {
        ErpCommandInput lastInput;
        if (CardInputUtils.isBitCard(item)) {
            CheckBoxTemplate template = new CheckBoxTemplate();
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
        } else if (CardInputUtils.isDataSelectCard(item)) {
            ERPDataSelectTemplate template = new ERPDataSelectTemplate(tableName);
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
            template.setQuoteProvider(new ERPDataSelectTemplate.QuoteProvider() {
                @Override
                public Bundle buildQuoteArgs(String[] quoteColumns) {
                    // Resolved when the template queries, so arguments carry the latest card
                    // values.
                    return CardInputPanel.this.buildQuoteArgs(quoteColumns);
                }
            });
        } else if (CardInputUtils.isDateCard(item)) {
            DateTemplate template = new DateTemplate();
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
        } else if (CardInputUtils.isLookUpCard(item)) {
            ComboTemplate template = new ComboTemplate();
            lastInput = template;
            template.setItem(item);
            template.setCommandListener(templateCallback);
        } else {
            DecimalInput decimalInput = new DecimalInput();
            lastInput = decimalInput;
            decimalInput.setItem(item);
            decimalInput.setCommandListener(templateCallback);
        }
        return lastInput;
    }

    private void applyRefreshResult(RCPDataTable table, CardItemUpdateQueue queue) {
        // The queue was not advanced during the refresh, so get() returns the item that started
        // it.
        FormulaQueue.QueueItem queueItem = queue.get();
        String key = queueItem.Key;
        applyTableToColumn(table, key);
        processQueue(queue);
    }


    /**
     * Lets the column's data-select template absorb the server table, then applies relations so a
     * replace target gets the refreshed value.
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
     * Silent until setBusyListener has supplied a listener.
     */
    private void setBusy(boolean busy) {
        if (busyListener != null) {
            busyListener.onBusyChanged(busy == false);
        }
    }

    /**
     * Only "替换" is handled. A dotted AimFields goes to relationListener, dropped when none is set;
     * a local target present in the table is queued with this item's value.
     */
    private void applyRelations(CardInputItem item) {
        String relations = item.Relations;

        if (TextHelper.isEmpty(relations) == false) {
            if (TextHelper.equals(relations, "替换")) {
                String aimFields = item.AimFields;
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
                        CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
                        // This nested queue runs before the caller's queue resumes; if it reaches
                        // an asynchronous refresh, the caller continues without waiting.
                        processQueue(queue);
                    }
                }
            }
        }
    }

    /**
     * Copies formula results into the items, marks on each queue item whether its value changed,
     * then lowers busy. Bypassing processQueue means these values start no relations, refreshes or
     * further formulas.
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
     * Splits on ';' and evaluates each rule against one shared BillEditFormulaUpdate told the rule
     * count; trailing empty parts are dropped, so "A;B;" counts 2. A failing rule shows an error
     * dialog without stopping the rest.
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
     * Queues every visible data-select field that refreshes and already has a value, so prefilled
     * selections load their data; hidden columns are skipped because they have no template.
     */
    private void refreshDataSelectItems() {
        List<FormulaQueue.QueueItem> items = new ArrayList<>();
        for (String key : this.items.keySet()) {
            CardInputItem item = this.items.get(key);
            if (item.isHidden) {
                continue;
            }
            if (item.isDataSelectRefresh() && item.isEmpty() == false) {
                items.add(new FormulaQueue.QueueItem(key, item.getValue()));
            }
        }
        // One shared queue runs the refreshes one after another, each begun by the previous
        // callback.
        if (items.size() > 0) {
            processQueue(new CardItemUpdateQueue(items));
        }
    }

    public void setData(RCPDataTable table, int row) {
        setName(table.TableName);
        this.table = table;
        this.rowIndex = row;
        // buildItems must follow, since both items and pages are emptied here.
        items.clear();
        pages.clear();
    }

    /**
     * Receives the relation name, dotted target and value for replace relations that point at
     * another table.
     */
    public void setRelationListener(BillEditRelationOtherListener relationListener) {
        this.relationListener = relationListener;
    }

    /**
     * Advances one item per call: writes the queued value and notes on the queue whether it
     * changed. A refreshing data-select field with a value waits for an asynchronous refresh whose
     * callback re-enters here; other items apply relations and recurse. Once exhausted, changed
     * items run their formulas. Busy is raised each step.
     */
    public void processQueue(CardItemUpdateQueue queue) {
        setBusy(true);
        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem queueItem = queue.get();
            CardInputItem item = items.get(queueItem.Key);
            item.changeValue(queueItem.value.toString());
            if (item.isDataSelectRefresh() && item.isEmpty() == false) {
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
                // Each changed item runs its own formulas; one without formulas lowers busy even
                // if another item's formulas are still pending.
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

    public void setBusyListener(BusyListener listener) {
        this.busyListener = listener;
    }

    @Override
    public String getFormulaData(String param) {
        return getItemValue(param);
    }

    /**
     * Unknown columns give "" instead of failing.
     */
    public String getItemValue(String colName) {
        return this.items.containsKey(colName) ? this.items.get(colName).getValue() : "";
    }

    /**
     * Refreshes the current item's data-select field without advancing the queue; the page is cast
     * to ERPDataSelectTemplate, so only such columns belong here. Success applies the result and
     * continues; cancel toasts the message and continues with nothing applied; a missing page
     * continues at once.
     */
    public void refreshDataSelect(final CardItemUpdateQueue queue) {
        FormulaQueue.QueueItem queueItem = queue.get();
        CardInputItem item = items.get(queueItem.Key);
        item.changeValue(queueItem.value.toString());
        PageSource page = findPage(item.ColName);
        if (page != null) {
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
     * Needs setData first; the name comes from its table.
     */
    public String getTableName() {
        return table.TableName;
    }

    @Override
    public void formulaEvalCompleted(CardItemUpdateQueue queue) {
        applyQueueValues(queue);
    }

    /**
     * Requires setData first for the table and row index.
     */
    public void buildItems() {
        int columnCount = table.ColumnsCount();
        for (int i = 0; i < columnCount; i++) {
            CardInputItem item = new CardInputItem(table, rowIndex, i);
            // Stored before the hidden check, so hidden columns still take part in write-back,
            // validation, quotes and formulas; a repeated column name keeps the later item.
            items.put(item.ColName, item);
            if (item.isHidden) {
                continue;
            }
            final ErpCommandInput lastInput = createTemplate(item);
            addTemplate(lastInput);
        }
        // Runs after every item exists, so the relations these refreshes trigger can find their
        // targets.
        refreshDataSelectItems();
    }

    /**
     * Writes each card value into the edited row after converting the string by the column's data
     * type, and returns the same table changed in place. Table columns without an item are left
     * alone. A ParseException stops the loop with earlier columns already written.
     */
    public RCPDataTable writeBackRow() throws ParseException {
        RCPDataRow row = table.GetDataRow(rowIndex);
        for (String colName : table.ColumnNames) {
            if (items.containsKey(colName)) {
                CardInputItem item = items.get(colName);
                Object value = BillEditHelper.cardValueToDataTableCellValue(table.GetDataType(colName), item.getValue());
                row.setCellValue(item.ColName, value);
            }
        }
        return table;
    }

    public boolean validateRequired() {
        for (Map.Entry<String, CardInputItem> entry : items.entrySet()) {
            CardInputItem item = entry.getValue();
            if (item.needCheckSafe()) {
                // Stops at the first required item that is empty, naming its caption as stored;
                // true only when none is empty.
                if (item.isEmpty()) {
                    MessageDialogs.showShortToast(getContext(), TextHelper.concat("[", item.Caption, "]\t为必录项,不能为空!").toString());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Notified through setBusy as queues, refreshes and formulas start and finish.
     */
    public interface BusyListener {
        void onBusyChanged(boolean busy);
    }
}
