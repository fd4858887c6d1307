/*
 * Ordinals run from 0 to 3 in the declared order.
 */
package com.welritor.erp.library.ui.bill.summary;

public enum SummaryType {
    NULL, COUNT, SUM, AVG
}
