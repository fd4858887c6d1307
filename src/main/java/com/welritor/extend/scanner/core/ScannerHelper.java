/*
 * Static helpers that remove control characters from scanned text, put the result into an input
 * view, and open the scanner settings screen.
 */
package com.welritor.extend.scanner.core;

import android.content.Context;
import android.content.Intent;

import com.welritor.erp.library.scanner.ScannerSettingActivity;
import com.welritor.erp.library.scanner.components.ScannerInputView;

public class ScannerHelper {

    /**
     * The code without the line ends, tabs and other control characters a scanner sends with it,
     * and without surrounding blanks.
     */
    public static String clearOtherChat(String text) {
        // \p{Cntrl} covers ASCII codes 0 to 31 and 127, so "123\r\n" becomes "123" before the
        // trim.
        return text == null ? null : text.replaceAll("\\p{Cntrl}", "").trim();
    }

    public static void setScanInputData(ScannerInputView inputView, String data) {
        if (inputView != null) {
            String code = clearOtherChat(data);
            // Null data clears the view instead of passing null to setText.
            inputView.setText(code == null ? "" : code);
        }
    }

    public static void openScannerSetting(Context context) {
        // No new-task flag is added, so the context should be an Activity.
        context.startActivity(new Intent(context, ScannerSettingActivity.class));
    }
}
