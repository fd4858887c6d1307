/*
 * Narrows FormulaHandler to bill edit cards by accepting only a BillEditFormulaCompletedObserver;
 * the rest stays in FormulaHandler.
 */
package com.welritor.erp.library.ui.bill.edit;

import com.welritor.erp.library.utils.formula.FormulaHandler;

/**
 * Collects the assignments of a bill card's formulas and hands them to the card once all have run.
 */
public class BillEditFormulaUpdate extends FormulaHandler {
    public BillEditFormulaUpdate(BillEditFormulaCompletedObserver observer) {
        super(observer);
    }
}
