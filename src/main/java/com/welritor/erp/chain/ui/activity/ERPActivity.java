/*
 * Base screen for features that need an ERP login. ensureLoggedIn runs onLoggedIn at once when
 * ErpPasswordGate accepts the cookie; otherwise the gate's password flow is expected to report
 * back through request code 1000. It also re-checks whenever erpLoginRequired is posted, while the
 * screen lives between onCreate and onDestroy.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welritor.android.core.NotificationCenter;
import com.welritor.erp.chain.auth.AppNotificationCenter;
import com.welritor.erp.chain.auth.ErpPasswordGate;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

public abstract class ERPActivity extends LibDarkActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Subclasses call this to get onLoggedIn either right away or after the password screen
     * returns.
     */
    protected void ensureLoggedIn() {
        if (ErpPasswordGate.checkCookieOrStartPassword(this, getFacadeCookie(), 1000)) {
            onLoggedIn();
        }
    }

    protected abstract void onLoggedIn();

    protected String getFacadeCookie() {
        return "facade_app";
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == AppNotificationCenter.erpLoginRequired) {
            ensureLoggedIn();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 1000 matches the code passed to the gate. Any result other than RESULT_OK, including
        // backing out, closes this screen.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                onLoggedIn();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppNotificationCenter.getInstance().addObserver(this, AppNotificationCenter.erpLoginRequired);
    }

    @Override
    public void onDestroy() {
        AppNotificationCenter.getInstance().removeObserver(this, AppNotificationCenter.erpLoginRequired);
        super.onDestroy();
    }
}
