/*
 * Extends the dark bar screen with two overridable hooks and with page tracking. Every resume and
 * pause pair is reported to StatService as one page visit.
 */
package com.welritor.erp.chain.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.stat.StatService;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.DarkActionBarActivity;

/**
 * Coloured-bar screen that reports its page begin and end (under the class name) to StatService.
 */
public class BaseActionBarActivityWithAnalytics extends DarkActionBarActivity {

    /**
     * Hook for adding the screen's menu; onSetupActionBar calls it with addMenu true.
     */
    protected void setupActionBarMenu(ActionBar actionBar, boolean addMenu) {
    }

    /**
     * Hook run when a dialog shown through showDialog is dismissed.
     */
    protected void onDialogDismiss() {
    }

    @Override
    public Dialog showDialog(Dialog dialog) {
        // Replaces any dismiss listener the dialog already had, so a listener set by the caller
        // before this call is lost.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDialogDismiss();
            }
        });
        return super.showDialog(dialog);
    }

    @Override
    protected void onSetupActionBar(ActionBar actionBar) {
        super.onSetupActionBar(actionBar);
        // Runs after the base bar setup, so a subclass's menu items are added to an already
        // prepared bar.
        setupActionBarMenu(actionBar, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the runtime class, so a subclass such as ScannerActivity is reported under its own
        // simple name rather than this one. The name must match the one in onPause for the begin
        // and end to pair.
        StatService.trackBeginPage(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, getClass().getSimpleName());
    }
}
