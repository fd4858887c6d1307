/*
 * Supplies the device ID: the second value of the pair UniqueCode.createNewFingerID builds from
 * the application context.
 */
package com.welritor.erp.chain.ui.sign;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.common.UniqueCode;

public class DeviceIdHelper {

    public static final String getDeviceId() {
        return UniqueCode.createNewFingerID(ApplicationLoader.applicationContext).second;
    }

}
