/*
 * Parses an RCP byte buffer by recursive descent over one read position, pos, which all methods
 * share. value() decides each item by peek(): plain UTF-8 text runs up to the next 0xFF, and
 * otherwise a two-byte flag selects the scalar or container to read. Containers call value(),
 * string(), properties() and table() again for their parts. skip() and expect() consume the
 * separators between parts, and expect() turns a missing one into an IOException that names the
 * position. pos is never reset, so an instance reads its buffer once, and a second Deserialse call
 * throws because the data has ended.
 */
package com.welritor.rcp;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads what Serialzer writes.
 */
public class Deserialzer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] data;
    /**
     * Next byte to read; it only moves forward and equals data.length after a complete read.
     */
    private int pos;

    public Deserialzer(byte[] data) {
        this.data = data;
    }

    /**
     * The inverse of Serialzer.Serialse. Text becomes a String (scalars carry no type), DATETIME a
     * Date, bytes a byte[], lists an ArrayList, hashes a HashMap, tables and sets RCPDataTable and
     * RCPDataSet; empty data gives null.
     */
    public Object Deserialse() throws IOException {
        if (data == null || data.length == 0) {
            return null;
        }
        Object value = value();
        // Leftover bytes after one complete value mean the buffer does not hold a single item.
        if (pos != data.length) {
            throw new IOException("RCP: unexpected data at " + pos);
        }
        return value;
    }

    /**
     * The flag at the read position, or -1 when text starts there.
     */
    private int peek() {
        // Needs both bytes of a flag: a lone 0xFF as the last byte gives -1 and reads as empty
        // text, and the following expect or the final length check then throws.
        return pos + 1 < data.length && data[pos] == (byte) 0xff ? data[pos + 1] : -1;
    }

    /**
     * Consumes the flag only when it comes next and leaves pos unchanged otherwise, so loops can
     * test for an optional separator.
     */
    private boolean skip(byte flag) {
        if (peek() == flag) {
            pos += 2;
            return true;
        }
        return false;
    }

    private void expect(byte flag) throws IOException {
        if (!skip(flag)) {
            throw new IOException("RCP: flag " + flag + " expected at " + pos);
        }
    }

    /**
     * Stops before the next flag or at the end, so text that is directly followed by a flag is
     * empty.
     */
    private String text() {
        int start = pos;
        while (pos < data.length && data[pos] != (byte) 0xff) {
            pos++;
        }
        return new String(data, start, pos - start, UTF8);
    }

    /**
     * Used for names, keys and properties: whatever item is there becomes its toString, so a
     * number comes back as text, and null stays null.
     */
    private String string() throws IOException {
        Object value = value();
        return value == null ? null : value.toString();
    }

    private Object value() throws IOException {
        // Reached when a container or table expects another item but the buffer has ended.
        if (pos >= data.length) {
            throw new IOException("RCP: data ends early");
        }
        int flag = peek();
        if (flag < 0) {
            return text();
        }
        pos += 2;
        switch (flag) {
            case InfoDefine.NULL_FLAG:
            case InfoDefine.DBNULL_FLAG:
                return null;
            case InfoDefine.EMPTY_FLAG:
                return "";
            case InfoDefine.DATETIME:
                // The text after the flag is a decimal tick count; digits that do not parse throw
                // NumberFormatException rather than IOException.
                return RCPBytesConverter.GetDateTime(Long.parseLong(text()));
            case InfoDefine.BYTE_FLAG1: {
                // Layout: flag, decimal length, KEY_VALUE_SPLITER, then that many raw bytes, which
                // may contain 0xFF and so are taken by count rather than scanned. For length 3
                // with pos at 10, pos becomes 13 and bytes 10 to 12 are returned.
                int length = Integer.parseInt(text());
                expect(InfoDefine.KEY_VALUE_SPLITER);
                if (length < 0 || pos + length > data.length) {
                    throw new IOException("RCP: bad byte length " + length);
                }
                pos += length;
                return Arrays.copyOfRange(data, pos - length, pos);
            }
            case InfoDefine.ARRAYLIST_FLAG1: {
                ArrayList<Object> list = new ArrayList<Object>();
                // FLAG1 directly followed by FLAG2 is the empty list, so a single zero-length text
                // item would also read as an empty list; otherwise items are separated by
                // KEYVALUE_ITEM_SPLITER.
                if (!skip(InfoDefine.ARRAYLIST_FLAG2)) {
                    do {
                        list.add(value());
                    } while (skip(InfoDefine.KEYVALUE_ITEM_SPLITER));
                    expect(InfoDefine.ARRAYLIST_FLAG2);
                }
                return list;
            }
            case InfoDefine.RCPHASH_FLAG1: {
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (!skip(InfoDefine.RCPHASH_FLAG2)) {
                    do {
                        // A key written as a number comes back as its text; when a key repeats,
                        // the later value is kept.
                        String key = string();
                        expect(InfoDefine.KEY_VALUE_SPLITER);
                        map.put(key, value());
                    } while (skip(InfoDefine.KEYVALUE_ITEM_SPLITER));
                    expect(InfoDefine.RCPHASH_FLAG2);
                }
                return map;
            }
            case InfoDefine.DATASET_FLAG1: {
                RCPDataSet dataSet = new RCPDataSet();
                // Zero or more tables follow, each opened by its own DATATABLE_FLAG1, until
                // DATASET_FLAG2.
                while (!skip(InfoDefine.DATASET_FLAG2)) {
                    expect(InfoDefine.DATATABLE_FLAG1);
                    dataSet.DataTables.add(table());
                }
                return dataSet;
            }
            case InfoDefine.DATATABLE_FLAG1:
                return table();
            default:
                throw new IOException("RCP: unexpected flag " + flag + " at " + (pos - 2));
        }
    }

    /**
     * The pairs Serialzer.writeMap wrote; an empty map wrote nothing before the splitter.
     */
    private HashMap<String, String> properties() throws IOException {
        // Table properties end at DATA_PART_SPLITER, and column properties end at DATA_ROW_SPLITER
        // (another column follows) or DATA_PART_SPLITER (last column), which is why either one
        // means an empty map.
        HashMap<String, String> map = new HashMap<String, String>();
        int next = peek();
        if (next != InfoDefine.DATA_PART_SPLITER && next != InfoDefine.DATA_ROW_SPLITER) {
            do {
                String key = string();
                expect(InfoDefine.KEY_VALUE_SPLITER);
                map.put(key, string());
            } while (skip(InfoDefine.KEYVALUE_ITEM_SPLITER));
        }
        return map;
    }

    private RCPDataTable table() throws IOException {
        // Layout: name, two DATA_ITEM_SPLITERs, properties, DATA_PART_SPLITER, the columns,
        // DATA_PART_SPLITER, the rows, DATATABLE_FLAG2; the caller has already consumed the
        // table's FLAG1.
        RCPDataTable table = new RCPDataTable(string());
        expect(InfoDefine.DATA_ITEM_SPLITER);
        expect(InfoDefine.DATA_ITEM_SPLITER);
        table.ExtendedPropertites = properties();
        expect(InfoDefine.DATA_PART_SPLITER);
        if (peek() != InfoDefine.DATA_PART_SPLITER) {
            // Each column is name, DATA_COL_SPLITER, type, DATA_COL_SPLITER, properties; columns
            // are separated by DATA_ROW_SPLITER, and a DATA_PART_SPLITER right away means the
            // table has no columns.
            do {
                String name = string();
                expect(InfoDefine.DATA_COL_SPLITER);
                String type = string();
                expect(InfoDefine.DATA_COL_SPLITER);
                table.AddColumn(name, type, properties());
            } while (skip(InfoDefine.DATA_ROW_SPLITER));
        }
        expect(InfoDefine.DATA_PART_SPLITER);
        if (peek() != InfoDefine.DATATABLE_FLAG2) {
            do {
                // All columns are read before any row, so each new row's cell array already has
                // one slot per column. A row is its state as text, then KEYVALUE_ITEM_SPLITER,
                // then one value per column separated by DATA_COL_SPLITER.
                RCPDataRow row = new RCPDataRow(table, Integer.parseInt(string()));
                expect(InfoDefine.KEYVALUE_ITEM_SPLITER);
                for (int col = 0; col < table.ColumnsCount(); col++) {
                    if (col > 0) {
                        expect(InfoDefine.DATA_COL_SPLITER);
                    }
                    row.putCell(col, value());
                }
                table.DataRows.add(row);
                // A row that arrives deleted goes through delete(), which moves it to the deleted
                // rows: it drops out of size() and get() but still counts in sizeAll().
                if (row.state == 8) {
                    table.DataRows.delete(row);
                }
            } while (skip(InfoDefine.DATA_ROW_SPLITER));
        }
        expect(InfoDefine.DATATABLE_FLAG2);
        return table;
    }
}
