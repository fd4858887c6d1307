/*
 * Turns a row click into an AlertDialog with a positive and a negative button, then reports on
 * dismissal whether the positive button closed it. onClick builds the dialog and asks the subclass
 * first for a content view and then for extra builder setup. The button listener records the last
 * button pressed in a field that the dismiss listener reads. That field is reset to negative on
 * every open, so a dialog closed by back press or an outside touch counts as not positive.
 */
package com.welritor.erp.library.ui.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/**
 * Preference that opens an AlertDialog when clicked. onDialogClosed learns whether the dialog was
 * left with the positive button.
 */
public abstract class CardDialogPreference extends CardPreference implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private CharSequence mDialogTitle;
    /**
     * Last button pressed in the current dialog; it stays BUTTON_NEGATIVE until a button is hit.
     */
    private int mWhichButtonClicked;

    public CardDialogPreference(Context context) {
        super(context);
    }

    /**
     * Without a dialog title the preference title is used.
     */
    public void setDialogTitle(CharSequence dialogTitle) {
        mDialogTitle = dialogTitle;
    }

    @Override
    protected void onClick() {
        // Reset before each show so that a result from an earlier dialog cannot carry over into
        // this one.
        mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(mDialogTitle != null ? mDialogTitle : getTitle())
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", this);
        View contentView = onCreateDialogView();
        if (contentView != null) {
            builder.setView(contentView);
        }
        // Runs after the title, buttons and view are set, so a subclass can replace any of them.
        onPrepareDialogBuilder(builder);
        AlertDialog dialog = builder.create();
        // The result is reported from the dismiss listener, not the button listener, because
        // dismissal fires for every way the dialog can close.
        dialog.setOnDismissListener(this);
        if (contentView != null) {
            // Keeps the soft keyboard up for dialogs that have a content view, such as a text
            // field.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    /**
     * Content of the dialog, or null for a dialog built in onPrepareDialogBuilder alone.
     */
    protected View onCreateDialogView() {
        return null;
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mWhichButtonClicked = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDialogClosed(mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE);
    }

    protected void onDialogClosed(boolean positiveResult) {
    }
}
