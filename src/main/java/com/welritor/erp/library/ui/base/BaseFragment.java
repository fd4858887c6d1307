/*
 * Base fragment that takes a class id from XConnectionManager in onCreate, shows at most one
 * non-cancelable progress dialog, and dismisses a stored alert dialog when paused.
 */
package com.welritor.erp.library.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welritor.android.log.FileLog;
import com.welritor.android.www.XConnectionManager;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreate; holds 0 before that.
     */
    protected int classGuid;
    protected AlertDialog alertDialog = null;
    private ProgressDialog progressDialog;

    /**
     * Ignored while a dialog is already held, even with a new message; the user can't cancel it,
     * so hideProgress must be called to close it.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("BaseFragment.hideProgress", e);
            }
            // Cleared even when dismiss throws, so the next showProgress builds a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classGuid = XConnectionManager.getInstance().generateClassGuid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Subclasses store their dialog in alertDialog; it is closed and dropped on pause only
            // if it is showing.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception e) {
            FileLog.e("BaseFragment.onPause", e);
        }
    }

}
