package com.welritor.erp.library.ui.bill.edit;

import com.welritor.erp.library.utils.formula.FormulaCompletedObserver;

/**
 * A bill edit card whose formulas are evaluated through BillEditFormulaUpdate.
 */
public interface BillEditFormulaCompletedObserver extends FormulaCompletedObserver {
}
