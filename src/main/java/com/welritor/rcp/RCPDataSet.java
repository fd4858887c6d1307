/*
 * Holds tables in a public list that Deserialzer fills in wire order; a table can be looked up by
 * position or by name.
 */
package com.welritor.rcp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ordered set of tables, as a .NET DataSet.
 */
public class RCPDataSet implements Serializable {
    public ArrayList<RCPDataTable> DataTables = new ArrayList<RCPDataTable>();

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public RCPDataTable getTable(int index) {
        return DataTables.get(index);
    }

    /**
     * Compares names ignoring case; null when no table has the name.
     */
    public RCPDataTable getTable(String tableName) {
        for (RCPDataTable table : DataTables) {
            // A table without a name never matches, and when names repeat, the first table in list
            // order is returned.
            if (table.TableName != null && table.TableName.equalsIgnoreCase(tableName)) {
                return table;
            }
        }
        return null;
    }

    public boolean containTable(String tableName) {
        return getTable(tableName) != null;
    }
}
