/*
 * Extends ArrayList with a private list of removed rows; delete() moves rows into it, and getAll()
 * indexes across both lists in turn.
 */
package com.welritor.rcp;

import java.util.ArrayList;

/**
 * The rows of an RCPDataTable. size() and get(i) see the live rows; sizeAll() and getAll(i) also
 * see the rows deleted through delete(), which follow the live rows so that they are still sent
 * to the server with state 8.
 */
public class RCPDataList extends ArrayList<RCPDataRow> {
    private final ArrayList<RCPDataRow> deleted = new ArrayList<RCPDataRow>();

    public int sizeAll() {
        return size() + deleted.size();
    }

    public RCPDataRow getAll(int index) {
        // With 3 live rows and 2 deleted ones, index 4 gives the second deleted row, and index 5
        // or more throws IndexOutOfBoundsException.
        return index < size() ? get(index) : deleted.get(index - size());
    }

    /**
     * Deletes the live row at index; see delete(RCPDataRow).
     */
    public void delete(int index) {
        delete(get(index));
    }

    /**
     * Marks a live row deleted (state 8). A row added since loading (state 4) is dropped instead,
     * as the server never had it.
     */
    public void delete(RCPDataRow row) {
        // RCPDataRow does not override equals, so remove matches the same object only; a row that
        // is not live is left alone, so deleting twice has no effect.
        if (remove(row) && row.state != 4) {
            row.state = 8;
            deleted.add(row);
        }
    }
}
