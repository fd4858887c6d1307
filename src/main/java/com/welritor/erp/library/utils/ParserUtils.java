/*
 * Parses one fixed ISO 8601 layout into epoch millis.
 */
package com.welritor.erp.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ParserUtils {

    /**
     * Epoch millis of an ISO 8601 time with millis and offset, e.g. "2010-11-15T08:00:00.000+01:00";
     * 0 when the text does not parse.
     */
    public static long parseTime(String time) {
        try {
            // A new formatter is made on each call because SimpleDateFormat keeps state; Locale.US
            // makes parsing independent of the device locale.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
