/*
 * Single lookup by table name and column name, returning the value as text.
 */
package com.welritor.erp.library.ui.bill.edit;

/**
 * Gives a card the value of a column of another table of the same bill.
 */
public interface INodeQuoteObserver {
    String getContextQuoteColumnValue(String tableName, String columnName);
}
