/*
 * Declares library notification ids by advancing a shared counter in declaration order, so
 * erpConfigChanged is 2000, deviceAuthChanged and deviceAuthAllowed are 2001, and so on up to
 * erpVersionLoaded at 2007.
 */
package com.welritor.erp.library.callback;

import com.welritor.android.core.NotificationCenter;

/**
 * Library notification ids (2000 on). Two names given to one id are one event under the
 * poster's and the observer's name.
 */
public class NotificationCenter2 extends NotificationCenter {

    /**
     * Static initialisers run in textual order, so inserting an id shifts every id declared after
     * it; an alias reads an id without advancing the counter.
     */
    private static int libraryTotalEvents = 2000;

    public static final int erpConfigChanged = libraryTotalEvents++;
    public static final int deviceAuthChanged = libraryTotalEvents++;
    public static final int deviceAuthAllowed = deviceAuthChanged;
    public static final int deviceAuthCheckRequested = libraryTotalEvents++;
    public static final int billTipStateChanged = libraryTotalEvents++;
    public static final int billPreviewTipChanged = billTipStateChanged;
    public static final int erpAuthSucceeded = libraryTotalEvents++;
    public static final int pushNotificationShown = libraryTotalEvents++;
    public static final int erpPasswordVerified = libraryTotalEvents++;
    public static final int erpVersionLoaded = libraryTotalEvents++;
}
