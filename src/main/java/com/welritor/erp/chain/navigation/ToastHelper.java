/*
 * Shows a short toast saying account verification failed.
 */
package com.welritor.erp.chain.navigation;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void showAccountError(Context context) {
        Toast.makeText(context, "账户验证异常", Toast.LENGTH_SHORT).show();
    }
}
