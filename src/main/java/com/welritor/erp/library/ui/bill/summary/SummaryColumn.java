/*
 * Accumulates one summary column row by row and formats the result. COUNT counts accumulate calls,
 * while SUM and AVG add each value as a BigDecimal, and getResult turns the totals into text.
 */
package com.welritor.erp.library.ui.bill.summary;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SummaryColumn {

    private BigDecimal total;
    private int rowCount;
    private SummaryType type;
    private String name;
    private CharSequence title;
    private int decimalPlaces;

    public SummaryColumn(final String name, final String alias, final String type) {
        this.name = name;
        this.title = alias;
        this.type = SummaryHelper.parseType(type);
        this.total = BigDecimal.ZERO;
        this.rowCount = 0;
        this.decimalPlaces = 0;
    }

    public String getName() {
        return name;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = (decimalPlaces < 0) ? 0 : decimalPlaces;
    }

    /**
     * Every call counts as a row, even for an empty value, which adds zero; a non-numeric value
     * makes the BigDecimal constructor throw.
     */
    public void accumulate(final String value) {
        rowCount++;
        if (type == SummaryType.SUM || type == SummaryType.AVG) {
            BigDecimal amount = TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value);
            amount.setScale(decimalPlaces, RoundingMode.HALF_EVEN);
            total = total.add(amount);
        }
    }

    public boolean isSummable() {
        return type != SummaryType.COUNT;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Rounds half-even to decimalPlaces: a SUM total of 2.345 with 2 places gives 2.34, and an AVG
     * of 10 over 3 rows gives 3.33. A NULL type leaves "???".
     */
    public CharSequence getResult() {
        CharSequence summary = "???";
        if (type == SummaryType.COUNT) {
            summary = String.valueOf(rowCount);
        } else if (type == SummaryType.SUM) {
            summary = total.setScale(decimalPlaces, RoundingMode.HALF_EVEN).toString();
        } else if (type == SummaryType.AVG) {
            if (rowCount <= 0) {
                summary = BigDecimal.ZERO.toString();
            } else {
                summary = total.divide(new BigDecimal(rowCount), decimalPlaces, RoundingMode.HALF_EVEN).toString();
            }
        }
        return summary;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(name) && type != SummaryType.NULL;
    }
}
