/*
 * Constants shared by the RCP writer, Deserialzer and the request header.
 */
package com.welritor.rcp;

/**
 * Version and flag bytes of the RCP wire format. Each flag is written after a 0xFF byte, which
 * UTF-8 text never contains.
 */
public class InfoDefine {
    /**
     * Sent as cver in the request Content-Type.
     */
    public static final String mainVersion = "1";

    /**
     * Each FLAG1 opens a container that the FLAG2 of the same name closes. Every flag must stay
     * positive, because Deserialzer.peek sign-extends the byte and reads -1 as text.
     */
    public static final byte DATASET_FLAG1 = 1;
    public static final byte DATASET_FLAG2 = 2;
    public static final byte DATATABLE_FLAG1 = 3;
    public static final byte DATATABLE_FLAG2 = 4;
    /**
     * The splitters separate the parts, columns, rows, cells and key-value pairs of tables, lists
     * and hashes.
     */
    public static final byte DATA_PART_SPLITER = 5;
    public static final byte DATA_ITEM_SPLITER = 6;
    public static final byte DATA_ROW_SPLITER = 7;
    public static final byte DATA_COL_SPLITER = 8;
    public static final byte KEY_VALUE_SPLITER = 9;
    public static final byte KEYVALUE_ITEM_SPLITER = 10;
    public static final byte ARRAYLIST_FLAG1 = 11;
    public static final byte ARRAYLIST_FLAG2 = 12;
    public static final byte RCPHASH_FLAG1 = 13;
    public static final byte RCPHASH_FLAG2 = 14;
    public static final byte BYTE_FLAG1 = 15;
    public static final byte DATETIME = 16;
    public static final byte NULL_FLAG = 17;
    public static final byte DBNULL_FLAG = 18;
    public static final byte EMPTY_FLAG = 19;
}
