/*
 * Runs bill card formulas through a FormulaHelper backed by a FormulaHandler and an in-memory
 * card, the same way a card evaluates them. The card answers each field read from the fields map
 * by upper-case column name and keeps every CardItemUpdateQueue it is handed. run sizes the
 * handler by the number of formulas separated by semicolons, so the results of all of them come
 * back in one queue. Each test fills the fields, calls calc, and then walks the queue's keys and
 * decimal values, or checks the error message and the failing formula.
 */
package com.welritor.erp.library.utils.formula;

import com.welritor.erp.library.ui.bill.edit.CardItemUpdateQueue;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A bill card's formula, run the way the card runs it: FormulaHelper per formula, results gathered
 * by FormulaHandler and handed to the card once all formulas are done.
 */
public class BillCardFormulaTest {

    /** The card: its field values by upper-case column name, and the queues handed back to it. */
    private final Map<String, String> fields = new HashMap<>();
    /**
     * Holds one queue for each successful run, in run order; a failed calc adds none.
     */
    private final List<CardItemUpdateQueue> completed = new ArrayList<>();
    private final FormulaCompletedObserver card = new FormulaCompletedObserver() {
        @Override
        public String getFormulaData(String key) {
            // Keys arrive upper-cased, so [Price] is read as PRICE; a key that is not in the map
            // returns null.
            return fields.get(key);
        }

        @Override
        public void formulaEvalCompleted(CardItemUpdateQueue queue) {
            completed.add(queue);
        }
    };

    private FormulaHelper run(String formula) {
        FormulaHandler handler = new FormulaHandler(card);
        // The count is the number of formulas split on ';' (two for the isnull test), and the
        // queue is handed over once that many are done.
        handler.setCount(formula.split(";").length);
        // A fresh handler for each run, so a second run in the same test adds its own queue at the
        // next index of completed.
        return new FormulaHelper(handler, formula);
    }

    @Test
    public void lineAmountIsPriceTimesQuantityWithDiscount() {
        fields.put("PRICE", "12.35");
        fields.put("QTY", "3");
        fields.put("DISCOUNT", "0.85");

        FormulaHelper formula = run("Amount:=Round([Price]*[Qty]*[Discount],2)");

        assertTrue(formula.getErrorMessage(), formula.calc());
        assertEquals(1, completed.size());
        CardItemUpdateQueue queue = completed.get(0);
        assertTrue(queue.hasNext());
        queue.next();
        // Target keys come back upper-cased, so Amount becomes AMOUNT.
        assertEquals("AMOUNT", queue.get().Key);
        // 12.35 * 3 * 0.85 = 31.4925, rounded half-up to 2 places
        assertEquals(new BigDecimal("31.49"), queue.get().getDecimalValue());
        assertFalse(queue.hasNext());
    }

    @Test
    public void unknownFieldFailsWithoutUpdatingTheCard() {
        fields.put("PRICE", "12.35");
        fields.put("QTY", "3");

        // Rebate is not on the card, so the run must fail and name it in its error message.
        FormulaHelper formula = run("Amount:=Round([Price]*[Qty]*[Rebate],2)");

        assertFalse(formula.calc());
        assertTrue(formula.getErrorMessage(), formula.getErrorMessage().contains("Rebate"));
        assertEquals("Amount:=Round([Price]*[Qty]*[Rebate],2)", formula.getErrorFormula());
        assertTrue(completed.isEmpty());
    }

    @Test
    public void aNumberEndingTheFormulaIsKept() {
        fields.put("NET", "200");

        // 200 * 0.13 = 26; the trailing 0.13 must be counted for the result to be 26 rather than
        // 200.
        FormulaHelper formula = run("Tax:=[Net]*0.13");

        assertTrue(formula.getErrorMessage(), formula.calc());
        CardItemUpdateQueue queue = completed.get(0);
        queue.next();
        assertEquals("TAX", queue.get().Key);
        // compareTo ignores scale, so a result such as 26.00 still equals 26.
        assertEquals(0, new BigDecimal("26").compareTo(queue.get().getDecimalValue()));
    }

    @Test
    public void isnullReadsTheWholeFieldAndTheFormulaGoesOn() {
        fields.put("QTY", "3");
        fields.put("PRICE", "12.50");

        // Two formulas, E = 3 * 2 = 6 and F = 12.50 + 1 = 13.50, come back in one queue and are
        // read into a map, so their order does not matter.
        FormulaHelper formula = run("E:=isnull([QTY],0)*2;F:=isnull([PRICE],0)+1");

        assertTrue(formula.getErrorMessage(), formula.calc());
        CardItemUpdateQueue queue = completed.get(0);
        Map<String, BigDecimal> results = new HashMap<>();
        while (queue.hasNext()) {
            queue.next();
            results.put(queue.get().Key, queue.get().getDecimalValue());
        }
        assertEquals(0, new BigDecimal("6").compareTo(results.get("E")));
        assertEquals(0, new BigDecimal("13.50").compareTo(results.get("F")));
    }

    @Test
    public void isnullOfABlankFieldCountsAsZero() {
        fields.put("QTY", "");

        // A blank QTY counts as 0 here, so E = 0 + 1 = 1.
        FormulaHelper formula = run("E:=isnull([QTY],0)+1");

        assertTrue(formula.getErrorMessage(), formula.calc());
        CardItemUpdateQueue queue = completed.get(0);
        queue.next();
        assertEquals("E", queue.get().Key);
        assertEquals(0, BigDecimal.ONE.compareTo(queue.get().getDecimalValue()));
    }

    @Test
    public void aNegativeFactorStaysInTheProductAndAComparisonTakesTheWholeSum() {
        fields.put("QTY", "3");
        fields.put("FEE", "1");
        fields.put("AMOUNT", "95");
        fields.put("FREIGHT", "10");

        // 3 * -2 = -6, and subtracting Fee 1 gives -7; the minus sign right after * belongs to the
        // factor.
        FormulaHelper formula = run("Amount:=[Qty]*-2-[Fee]");

        assertTrue(formula.getErrorMessage(), formula.calc());
        CardItemUpdateQueue queue = completed.get(0);
        queue.next();
        assertEquals("AMOUNT", queue.get().Key);
        assertEquals(0, new BigDecimal("-7").compareTo(queue.get().getDecimalValue()));

        // [Amount] reads the card's 95, not the -7 just computed, because results only go into the
        // queue and never back into fields.
        formula = run("Fee:=IF([Amount]+[Freight]>100,0,8)");

        assertTrue(formula.getErrorMessage(), formula.calc());
        // The second run's queue sits at index 1.
        queue = completed.get(1);
        queue.next();
        assertEquals("FEE", queue.get().Key);
        // 95 + 10 = 105 is over 100, so no fee
        assertEquals(0, BigDecimal.ZERO.compareTo(queue.get().getDecimalValue()));
    }
}
