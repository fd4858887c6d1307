/*
 * Stores whether the bill preview tip card is shown, in a private SharedPreferences file, and
 * defaults to shown. setPreviewTipEnabled writes the flag and posts billPreviewTipChanged on
 * NotificationCenter2, and togglePreviewTip flips it through that same path.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritor.erp.library.callback.NotificationCenter2;

public class BillPreviewTipSettings {
    private static final String NEED_BILL_PREVIEW_TIP = "NEED_BILL_PREVIEW_TIP";
    private static final String BILL_CUSTOM_CONFIG = "BILL_CUSTOM_CONFIG";

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(BILL_CUSTOM_CONFIG, Context.MODE_PRIVATE);
    }

    public static void setPreviewTipEnabled(Context context, boolean enabled) {
        // commit writes synchronously and returns whether the write succeeded; the notification is
        // posted only on success, so listeners never hear of a change that was not stored.
        if (getSettings(context).edit().putBoolean(NEED_BILL_PREVIEW_TIP, enabled).commit()) {
            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.billPreviewTipChanged);
        }
    }

    public static boolean isPreviewTipEnabled(Context context) {
        return getSettings(context).getBoolean(NEED_BILL_PREVIEW_TIP, true);
    }

    /**
     * Reads and then writes the flipped value, so with nothing stored yet (default true) the first
     * toggle stores false.
     */
    public static void togglePreviewTip(Context context) {
        boolean enabled = !isPreviewTipEnabled(context);
        setPreviewTipEnabled(context, enabled);
    }
}
