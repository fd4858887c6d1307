/*
 * A BroadcastReceiver whose onReceive ignores every broadcast it gets.
 */
package com.welritor.erp.chain.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HXConnectReceiver extends BroadcastReceiver {
    public HXConnectReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
