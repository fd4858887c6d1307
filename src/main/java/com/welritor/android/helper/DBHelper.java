/*
 * Holds a null-to-empty conversion for values written to the database.
 */
package com.welritor.android.helper;

public class DBHelper {

    /**
     * The text to store: null becomes "" (SQLite statements reject null strings).
     */
    public static String string(String value) {
        return value == null ? "" : value;
    }
}
