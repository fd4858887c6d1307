/*
 * Shows a message as a long toast; show only passes through to showMessage, so both behave alike.
 */
package com.welritor.erp.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a server or result message as a long toast.
 */
public class MessageToaster {

    public static void show(Context context, String message) {
        showMessage(context, message);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
