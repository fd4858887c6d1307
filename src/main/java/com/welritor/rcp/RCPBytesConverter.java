/*
 * GetTicks and GetDateTime convert between a Date and a tick count of local wall-clock time, and
 * they invert each other except at daylight-saving transitions.
 */
package com.welritor.rcp;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TimeZone;

/**
 * Text and date conversions of the RCP wire format: UTF-8 text, and dates as .NET ticks (100 ns
 * units since 0001-01-01) of the local wall-clock time.
 */
public class RCPBytesConverter {
    /**
     * Tick count at the Java epoch, added once milliseconds have been scaled to ticks.
     */
    private static final long EPOCH_TICKS = 621355968000000000L;

    public static byte[] GetBytes(String text) throws UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }

    /**
     * A null date gives 0.
     */
    public static long GetTicks(Date date) {
        if (date == null) {
            return 0;
        }
        long time = date.getTime();
        // Adds the zone offset before scaling by 10000 ticks per millisecond; in a UTC+1 zone,
        // time 0 gives EPOCH_TICKS + 36000000000.
        return (time + TimeZone.getDefault().getOffset(time)) * 10000 + EPOCH_TICKS;
    }

    public static Date GetDateTime(long ticks) {
        // floorDiv rounds down, not toward zero, for ticks before the epoch or with a part below
        // one millisecond.
        long wall = Math.floorDiv(ticks - EPOCH_TICKS, 10000L);
        TimeZone zone = TimeZone.getDefault();
        // The second pass corrects the offset where daylight saving starts or ends.
        long time = wall - zone.getOffset(wall);
        return new Date(wall - zone.getOffset(time));
    }
}
