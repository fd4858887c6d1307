/*
 * Defines the scanner event ids used with NotificationCenter.
 */
package com.welritor.extend.scanner.core;

import com.welritor.android.core.NotificationCenter;

/**
 * Ids of the scanner events, posted on the NotificationCenter: receiverScanData carries the code
 * read (args[0]).
 */
public class ScannerNotification extends NotificationCenter {

    /**
     * Ids follow declaration order starting at this counter, 7000 to 7003, so reordering the
     * constants changes their values.
     */
    private static int scannerTotalEvents = 7000;

    public static final int receiverScanData = scannerTotalEvents++;
    public static final int scannerTypeChanged = scannerTotalEvents++;
    public static final int scannerConnected = scannerTotalEvents++;
    public static final int scannerDisconnected = scannerTotalEvents++;
}
