/*
 * Bridges formula evaluation and an observer. Field reads are forwarded with the key upper-cased,
 * and each assigned result is collected as an upper-cased key and string value until the number
 * set by setCount is reached, then handed over as one CardItemUpdateQueue.
 */
package com.welritor.erp.library.utils.formula;

import com.welritor.erp.library.ui.bill.edit.CardItemUpdateQueue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FormulaHandler implements FormulaDataListener {

    private final List<FormulaQueue.QueueItem> items = new ArrayList<>();
    private final FormulaCompletedObserver observer;
    private int formulaCount;

    public FormulaHandler(FormulaCompletedObserver observer) {
        this.observer = observer;
    }

    @Override
    public Object getFormulaData(String s) {
        return observer.getFormulaData(s.toUpperCase());
    }

    public void setCount(int count) {
        this.formulaCount = count;
    }

    @Override
    public void updateFormulaData(String s, BigDecimal bigDecimal) {
        items.add(new FormulaQueue.QueueItem(s.toUpperCase(), bigDecimal.toString()));
        // Fires only on exact equality, so a count of 0 never notifies, and updates past the count
        // do not notify again.
        if (items.size() == formulaCount) {
            CardItemUpdateQueue queue = new CardItemUpdateQueue(items);
            observer.formulaEvalCompleted(queue);
        }
    }
}
