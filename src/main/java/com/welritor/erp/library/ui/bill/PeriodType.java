/*
 * Lists the period kinds NORMAL, MONTH, WEEK and DAY as constants.
 */
package com.welritor.erp.library.ui.bill;

public enum PeriodType {
    NORMAL, MONTH, WEEK, DAY
}
