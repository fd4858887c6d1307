// Stand-in for the Tencent XG push SDK (not served): lets the app show push notifications itself.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notification);
}
