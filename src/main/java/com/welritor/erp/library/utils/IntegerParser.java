/*
 * Parses an object's text as an Integer. Null-or-empty text gives 0, and non-numeric text throws.
 */
package com.welritor.erp.library.utils;

import com.welritor.rcp.utils.StringHelper;

public class IntegerParser {
    public static Integer toInteger(Object obj) {
        String value = StringHelper.obj2Strchar(obj);
        return StringHelper.isNullOrEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
