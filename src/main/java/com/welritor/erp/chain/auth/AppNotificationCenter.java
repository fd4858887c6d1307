/*
 * Integer ids for app-wide notifications, each taken from a static counter in declaration order.
 */
package com.welritor.erp.chain.auth;

import com.welritor.android.core.NotificationCenter;

/**
 * App-wide setting notification ids (4000 on).
 */
public class AppNotificationCenter extends NotificationCenter {

    /**
     * Static fields start in textual order, so this counter must stay above the constants that
     * read it.
     */
    private static int appTotalEvents = 4000;

    /**
     * Ids are assigned in order: updateServerUrl 4000, updateHandlerToken 4001, updateDbInfo 4002,
     * erpLoginRequired 4003, appConfigLoaded 4004.
     */
    public static final int updateServerUrl = appTotalEvents++;
    public static final int updateHandlerToken = appTotalEvents++;
    public static final int updateDbInfo = appTotalEvents++;
    public static final int erpLoginRequired = appTotalEvents++;
    public static final int appConfigLoaded = appTotalEvents++;
}
