/*
 * Routes a server message to either a dialog or a toast through MessageDialogs and MessageToaster;
 * it keeps no state.
 */
package com.welritor.erp.library.common;

import android.app.Activity;

import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.MessageToaster;

public class MessageHelper {

    /**
     * Shows a server reply: as a modal error dialog when isError, else as a toast.
     */
    public static void showMessage(Activity activity, String message, boolean isError) {
        if (isError) {
            MessageDialogs.showErrorDialog(activity, "提示", message);
        } else {
            MessageToaster.showMessage(activity, message);
        }
    }
}
