/*
 * Holds one column's cells, with its label and summary. calcAmount derives the summary from the
 * cells' decimal values by the amount type, both at construction and after each addAll.
 * changeAmountVal sets the summary from outside, as for a formula, and the next calcAmount
 * overwrites that value. getAmountValueText and formatValue turn values into the text that
 * GridChart draws.
 */
package com.welritor.extend.chart.data;

import android.text.TextUtils;

import com.welritor.extend.chart.format.DataFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One column of the grid: its cells in row order, its label and its summary (amount), which is
 * worked out from the cells by the amount type or set from the column's formula.
 */
public class GridDataSet<T extends GridEntry<?>> {

    public enum AmountType {
        /**
         * SUN adds up the number cells.
         */
        NONE, SUN, AVG, MAX, MIN, COUNT
    }

    private final ArrayList<T> yVals;
    private final String label;
    private final AmountType amountType;
    private final String amountExpress;
    private final DataFormat dataFormat;
    /**
     * Starts at zero and is replaced by the constructor's call to calcAmount.
     */
    private BigDecimal amountVal = BigDecimal.ZERO;

    public GridDataSet(List<T> yVals, String label) {
        this(yVals, label, AmountType.NONE, null, null);
    }

    public GridDataSet(List<T> yVals, String label, AmountType amountType, String amountExpress, DataFormat dataFormat) {
        // Copies the cell list, so addAll never changes the caller's list.
        this.yVals = new ArrayList<>(yVals);
        this.label = label;
        this.amountType = amountType == null ? AmountType.NONE : amountType;
        this.amountExpress = amountExpress;
        this.dataFormat = dataFormat;
        calcAmount();
    }

    /**
     * Package-private; GridData.append uses it, and it recalculates the summary.
     */
    void addAll(List<T> entries) {
        yVals.addAll(entries);
        calcAmount();
    }

    /**
     * Works the amount out of the number cells again (cells that are no number are left out;
     * COUNT counts every cell).
     */
    public void calcAmount() {
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal max = null;
        BigDecimal min = null;
        int numbers = 0;
        for (T entry : yVals) {
            BigDecimal value = entry.getDecimalValue();
            if (value != null) {
                numbers++;
                sum = sum.add(value);
                max = max == null || value.compareTo(max) > 0 ? value : max;
                min = min == null || value.compareTo(min) < 0 ? value : min;
            }
        }
        switch (amountType) {
            case SUN:
                amountVal = sum;
                break;
            case AVG:
                amountVal = numbers == 0 ? BigDecimal.ZERO
                        : sum.divide(BigDecimal.valueOf(numbers), Math.max(sum.scale(), 2), RoundingMode.HALF_UP);
                break;
            case MAX:
                // With no number cells, MAX and MIN show zero.
                amountVal = max == null ? BigDecimal.ZERO : max;
                break;
            case MIN:
                amountVal = min == null ? BigDecimal.ZERO : min;
                break;
            case COUNT:
                amountVal = BigDecimal.valueOf(yVals.size());
                break;
            default:
                // NONE leaves zero, which changeAmountVal may later replace.
                amountVal = BigDecimal.ZERO;
        }
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<T> getYVals() {
        return yVals;
    }

    public AmountType getAmountType() {
        return amountType;
    }

    public String getAmountExpress() {
        return amountExpress;
    }

    public boolean hasFormula() {
        return !TextUtils.isEmpty(amountExpress);
    }

    public boolean enableAmount() {
        // A summary row appears when the column has an amount type or a formula.
        return amountType != AmountType.NONE || hasFormula();
    }

    public BigDecimal getAmountVal() {
        return amountVal;
    }

    /**
     * Returns whether the amount changed.
     */
    public boolean changeAmountVal(BigDecimal value) {
        BigDecimal newValue = value == null ? BigDecimal.ZERO : value;
        // compareTo ignores scale, so 1.0 and 1.00 count as unchanged, though the new value is
        // still stored.
        boolean changed = newValue.compareTo(amountVal) != 0;
        amountVal = newValue;
        return changed;
    }

    /**
     * Largest decimal cell value, or null when no cell has one.
     */
    public BigDecimal getYMax() {
        BigDecimal max = null;
        for (T entry : yVals) {
            BigDecimal value = entry.getDecimalValue();
            max = value != null && (max == null || value.compareTo(max) > 0) ? value : max;
        }
        return max;
    }

    /**
     * Smallest decimal cell value, or null when no cell has one.
     */
    public BigDecimal getYMin() {
        BigDecimal min = null;
        for (T entry : yVals) {
            BigDecimal value = entry.getDecimalValue();
            min = value != null && (min == null || value.compareTo(min) < 0) ? value : min;
        }
        return min;
    }

    public String formatValue(Object value) {
        if (dataFormat != null) {
            return dataFormat.format(value);
        }
        // Without a format, decimals print through toPlainString and never in exponent form (1E+3
        // prints as 1000); null prints as empty text.
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? "" : value.toString();
    }

    public String getAmountValueText() {
        if (!enableAmount()) {
            return "";
        }
        // A COUNT without a formula prints plainly, so the column's value format is not applied to
        // a count of cells.
        return amountType == AmountType.COUNT && !hasFormula() ? amountVal.toPlainString() : formatValue(amountVal);
    }

    /**
     * The cell text of row xIndex, "" when the column has no such row.
     */
    public String getYValForXIndex(int xIndex) {
        // GridChart relies on this for rows that a column lacks, as after appending a page without
        // that column.
        return xIndex >= 0 && xIndex < yVals.size() ? yVals.get(xIndex).getText() : "";
    }
}
