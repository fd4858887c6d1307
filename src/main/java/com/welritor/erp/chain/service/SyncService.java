/*
 * Entry point for background syncs. startSync sends the "ACTION_SYNC_COMPANY_NEWS_LIST" action,
 * and onHandleIntent maps it to a CompanyNewsSyncTask on the worker thread. Any other action
 * leaves the handler null and does nothing.
 */
package com.welritor.erp.chain.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welritor.erp.chain.service.a.CompanyNewsSyncTask;
import com.welritor.erp.chain.service.a.SyncHandler;

public class SyncService extends IntentService {

    public SyncService() {
        super("WelritorSync");
    }

    public static void startSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        String action = "ACTION_SYNC_COMPANY_NEWS_LIST";
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SyncHandler handler = null;
        if (TextUtils.equals("ACTION_SYNC_COMPANY_NEWS_LIST", intent.getAction())) {
            handler = new CompanyNewsSyncTask();
        }
        if (handler != null) {
            // The application context is passed, so the task does not depend on the service's
            // lifetime.
            handler.performSync(intent, this.getApplicationContext());
        }
    }
}
