/*
 * Delegates straight to UniqueCode.uniqueID with the given context and adds nothing of its own.
 */
package com.welritor.erp.extend.crash;

import android.content.Context;

import com.welritor.android.common.UniqueCode;

/**
 * The device id written into crash reports: the framework's (UniqueCode.uniqueID).
 */
public class CrashUniqueCode {

    public static String uniqueID(Context context) {
        return UniqueCode.uniqueID(context);
    }
}
