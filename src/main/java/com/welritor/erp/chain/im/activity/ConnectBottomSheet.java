/*
 * Bottom sheet that cannot be swiped away and acts as a SimpleRxConnectManager client, reporting
 * itself to the manager when dismissed. Its constructor passes a null context to the base sheet.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Context;

import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.ui.ActionBar.BottomSheet;

public class ConnectBottomSheet extends BottomSheet implements SimpleRxConnectManager.IConnectClient {
    protected ConnectBottomSheet() {
        super(null, false);
    }

    @Override
    protected boolean canDismissWithSwipe() {
        return false;
    }

    @Override
    public void dismiss() {
        // The manager is told before the base dismissal runs.
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.dismiss();
    }

    @Override
    public Context getClientContext() {
        return getContext();
    }

    @Override
    public Class<?> getClientInitiator() {
        return ConnectBottomSheet.class;
    }
}
