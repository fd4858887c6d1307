/*
 * Single callback that receives the relation text, the target field and the new value as strings.
 */
package com.welritor.erp.library.ui.bill.edit;

/**
 * Told when an item's relation targets a column of another table ("TABLE.COLUMN").
 */
public interface BillEditRelationOtherListener {
    void onRelationOtherChanged(String relation, String targetField, String value);
}
