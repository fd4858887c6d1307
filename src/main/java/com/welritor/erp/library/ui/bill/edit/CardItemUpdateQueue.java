/*
 * Adds nothing to FormulaQueue: the constructor hands the list of QueueItem entries to it
 * unchanged.
 */
package com.welritor.erp.library.ui.bill.edit;

import com.welritor.erp.library.utils.formula.FormulaQueue;

import java.util.List;

/**
 * The column values a bill card applies one at a time.
 */
public class CardItemUpdateQueue extends FormulaQueue {
    public CardItemUpdateQueue(List<QueueItem> items) {
        super(items);
    }
}
