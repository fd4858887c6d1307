/*
 * Returns the first element of the pair that UniqueCode.createNewFingerID builds for the given
 * context.
 */
package com.welritor.erp.library.account;

import android.content.Context;

import com.welritor.android.common.UniqueCode;

public class DeviceIdProvider {
    public static String getDeviceId(Context context) {
        return UniqueCode.createNewFingerID(context).first;
    }
}
