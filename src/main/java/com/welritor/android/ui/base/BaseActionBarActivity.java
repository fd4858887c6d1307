/*
 * Keeps the bar passed to or found by setContentView, then styles it in onSetupActionBar, which
 * subclasses extend after calling super. It also tracks at most one dialog shown through
 * showDialog and one reused progress dialog, and dismisses both in onDestroy so neither outlives
 * the window. requestTag takes a new id from XConnectionManager's generateClassGuid for each
 * activity instance.
 */
package com.welritor.android.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.www.XConnectionManager;

/**
 * Activity whose content sits below the framework's ActionBar. The content is given together
 * with the bar it holds (setContentView(View, ActionBar), or a layout and the id of its bar);
 * the bar is then set up by onSetupActionBar: back button, theme colour, and id -1 going to
 * onBackPressed until the screen sets its own listener.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    protected final int requestTag = XConnectionManager.getInstance().generateClassGuid();
    /**
     * Null until one of the two setContentView overloads runs.
     */
    private ActionBar actionBar;
    private Dialog visibleDialog;
    private ProgressDialog progressDialog;

    public ActionBar getMyActionBar() {
        return actionBar;
    }

    public void setContentView(View view, ActionBar bar) {
        super.setContentView(view);
        actionBar = bar;
        onSetupActionBar(bar);
    }

    public void setContentView(int layoutResID, int actionBarId) {
        super.setContentView(layoutResID);
        // The layout must contain an ActionBar with this id; otherwise findViewById gives null and
        // onSetupActionBar throws a NullPointerException on it.
        actionBar = (ActionBar) findViewById(actionBarId);
        onSetupActionBar(actionBar);
    }

    protected void onSetupActionBar(ActionBar bar) {
        bar.setBackButtonDrawable(new BackDrawable(false));
        TypedValue value = new TypedValue();
        // The colour is applied only if the theme defines colorPrimary; otherwise the bar keeps
        // its own background.
        if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true)) {
            setActionBarColor(bar, value.data);
        }
        // A screen that set its own menu handler before setContentView keeps it.
        if (bar.getActionBarMenuOnItemClick() == null) {
            bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        onBackPressed();
                    }
                }
            });
        }
    }

    protected void setActionBarColor(ActionBar bar, int color) {
        bar.setBackgroundColor(color);
    }

    public void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from API 21; on older versions the call is skipped and
        // the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    protected void setActionBarTitle(ActionBar bar, CharSequence title) {
        // A null bar is ignored, for example before setContentView has set one.
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    protected void setActionBarSubTitle(ActionBar bar, CharSequence subtitle) {
        if (bar != null) {
            bar.setSubtitle(subtitle);
        }
    }

    protected void setActionBarTitleOverlayText(ActionBar bar, String text) {
        if (bar != null) {
            bar.setTitleOverlayText(text);
        }
    }

    /**
     * Shows the dialog in place of the one this activity showed before; it goes with the activity.
     */
    public Dialog showDialog(Dialog dialog) {
        dismissVisibleDialog();
        // Only the last dialog is remembered; one the user has already closed stays referenced
        // until it is replaced or the activity is destroyed.
        visibleDialog = dialog;
        dialog.show();
        return dialog;
    }

    private void dismissVisibleDialog() {
        // isShowing avoids dismissing a dialog the user has already closed.
        if (visibleDialog != null && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
        visibleDialog = null;
    }

    /**
     * Shows a modal progress message until needHideProgress.
     */
    public void needShowProgress(String message) {
        // Skipped once the activity is finishing, so no dialog is opened on a window that is going
        // away.
        if (isFinishing()) {
            return;
        }
        // Created once and reused; later calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither a touch outside nor back cancels it, so only needHideProgress closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void needHideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Both are dismissed before super.onDestroy, so no dialog is still attached when the
        // window goes.
        needHideProgress();
        dismissVisibleDialog();
        super.onDestroy();
    }
}
