/*
 * Contract for one sync job, run by SyncService on its worker thread.
 */
package com.welritor.erp.chain.service.a;

import android.content.Context;
import android.content.Intent;

public interface SyncHandler {
    void performSync(Intent intent, Context context);
}
