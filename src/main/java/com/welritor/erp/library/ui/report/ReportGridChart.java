/*
 * Extends the grid chart so that, after data setup, the value of each data set with enableAmount
 * is written back into the data and amount formulas are evaluated before the base chart finishes
 * setup. onSetupDataAfter gathers label-value pairs into a FormulaQueue. evaluateFormulas walks
 * that queue, writes each value into mOriginalData and joins the formulas of updated sets for
 * runFormula. As the FormulaCompletedObserver given to FormulaHandler, this chart receives an
 * update queue in formulaEvalCompleted, and getFormulaData supplies current amounts by label.
 * applyQueueUpdates writes that queue into the data before calling the base onSetupDataAfter.
 */
package com.welritor.erp.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;

import com.welritor.erp.library.common.TextHelper;
import com.welritor.erp.library.ui.bill.edit.CardItemUpdateQueue;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.formula.FormulaCompletedObserver;
import com.welritor.erp.library.utils.formula.FormulaHandler;
import com.welritor.erp.library.utils.formula.FormulaHelper;
import com.welritor.erp.library.utils.formula.FormulaQueue;
import com.welritor.extend.chart.charts.GridChart;
import com.welritor.extend.chart.data.GridDataSet;

import java.util.ArrayList;
import java.util.List;

public class ReportGridChart extends GridChart implements FormulaCompletedObserver {
    public ReportGridChart(Context context) {
        super(context);
    }

    public ReportGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportGridChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recurses once per queue item, so the depth equals the queue length; each item's Key must
     * name an existing data set.
     */
    private void applyQueueUpdates(CardItemUpdateQueue queue) {
        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem itm = queue.get();
            GridDataSet gdata = mOriginalData.getDataSetByLabel(itm.Key, false);
            queue.changeUpdated(gdata.changeAmountVal(itm.getDecimalValue()));
            applyQueueUpdates(queue);
        } else {
            super.onSetupDataAfter();
        }
    }

    private void evaluateFormulas(FormulaQueue queue) {
        if (queue.hasNext()) {
            queue.next();
            FormulaQueue.QueueItem itm = queue.get();
            GridDataSet gdata = mOriginalData.getDataSetByLabel(itm.Key, false);
            // An item counts as updated if its amount changed or its set has a formula, so formula
            // sets are re-evaluated even when their value is unchanged.
            queue.changeUpdated(gdata.changeAmountVal(itm.getDecimalValue()) || gdata.hasFormula());
            evaluateFormulas(queue);
        } else {
            List<FormulaQueue.QueueItem> updates = queue.getUpdatedItems();
            if (updates.size() <= 0) {
                super.onSetupDataAfter();
            } else {
                StringBuilder allFormulas = new StringBuilder();
                for (FormulaQueue.QueueItem itm : updates) {
                    GridDataSet gdata = mOriginalData.getDataSetByLabel(itm.Key, false);
                    String formula = gdata.getAmountExpress();
                    if (!TextHelper.isEmpty(formula)) {
                        // Formulas are joined with ';' and split on ';' in runFormula, so a
                        // formula containing ';' becomes several pieces.
                        if (allFormulas.length() > 0) {
                            allFormulas.append(';');
                        }
                        allFormulas.append(formula);
                    }
                }
                if (allFormulas.length() > 0) {
                    runFormula(allFormulas.toString());
                } else {
                    super.onSetupDataAfter();
                }
            }
        }
    }

    private void runFormula(String formulas) {
        // handle formula(s)
        String[] fs = formulas.split(";");
        FormulaHandler fhandler = new FormulaHandler(this);
        // The handler is told how many formulas to expect, one per ';' piece.
        fhandler.setCount(fs.length);
        for (String f : fs) {
            FormulaHelper fhandle = new FormulaHelper(fhandler, f);
            // A failed calc shows an error dialog, and the loop goes on with the next formula.
            if (!fhandle.calc()) {
                MessageDialogs.showErrorDialog(getContext(), "公式计算异常", fhandle.getErrorMessage());
            }
        }
    }

    @Override
    public void formulaEvalCompleted(CardItemUpdateQueue queue) {
        applyQueueUpdates(queue);
    }
    @Override
    public String getFormulaData(String key) {
        GridDataSet dataset = mOriginalData.getDataSetByLabel(key, false);
        // A formula variable resolves to the data set with that label, and its amount is returned
        // as text.
        return dataset.getAmountVal().toString();
    }

    @Override
    protected void onSetupDataAfter() {
        // Only sets with enableAmount take part; with none, setup finishes at once through the
        // base class.
        ArrayList<GridDataSet> dataSets = (ArrayList<GridDataSet>) mOriginalData.getDataSets();
        List<FormulaQueue.QueueItem> initValues = new ArrayList<>();
        for (GridDataSet gsd : dataSets) {
            if (gsd.enableAmount()) {
                initValues.add(new FormulaQueue.QueueItem(gsd.getLabel(), gsd.getAmountVal()));
            }
        }
        if (initValues.size() > 0) {
            evaluateFormulas(new FormulaQueue(initValues));
        } else {
            super.onSetupDataAfter();
        }
    }
}
