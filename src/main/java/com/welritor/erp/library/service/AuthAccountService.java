/*
 * Bound service that hands the system the binder of an AccountAuthenticator. The authenticator is
 * created in onCreate, which runs before onBind, so onBind always has an instance to return.
 */
package com.welritor.erp.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welritor.erp.library.account.AccountAuthenticator;

public class AuthAccountService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        Log.i("AuthAccountService", "Service created");
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        Log.i("AuthAccountService", "Service destroyed");
    }
}
