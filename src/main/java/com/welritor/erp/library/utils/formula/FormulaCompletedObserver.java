/*
 * Callback pair for running a card's formulas: getFormulaData supplies field values, and
 * formulaEvalCompleted receives the queue of assigned values after the last formula.
 */
package com.welritor.erp.library.utils.formula;

import com.welritor.erp.library.ui.bill.edit.CardItemUpdateQueue;

/**
 * Receives the values of a card's fields for its formulas, and the queue of assigned values once
 * all formulas have run.
 */
public interface FormulaCompletedObserver {
    String getFormulaData(String key);

    void formulaEvalCompleted(CardItemUpdateQueue queue);
}
