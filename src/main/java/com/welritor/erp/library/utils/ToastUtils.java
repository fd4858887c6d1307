/*
 * Shows result messages and formatted toasts. showResultMessage splits the result text with
 * DataFormatUtils.extractBracketValues and shows the second value through MessageToaster only when
 * the first value is "ERROR". Text that yields no bracket values is shown whole.
 */
package com.welritor.erp.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

public class ToastUtils {

    /**
     * 提示类型和信息字符串解析解析
     */
    public static void showResultMessage(Context context, Object resultMessage) {
        String jsonResult = resultMessage == null ? "" : resultMessage.toString();
        ArrayList<String> valueList = DataFormatUtils.extractBracketValues(jsonResult);
        if (valueList != null && valueList.size() > 0) {
            // Any other first value shows nothing. An "ERROR" entry needs a second value, or
            // get(1) throws IndexOutOfBoundsException.
            if (valueList.get(0).equals("ERROR")) {
                MessageToaster.showMessage(context, valueList.get(1));
            }
        } else {
            MessageToaster.showMessage(context, jsonResult);
        }
    }

    public static void showFormattedToast(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            // Empty or null messages are skipped; the toast stays long and is placed at the top of
            // the screen.
            Toast toast = Toast.makeText(context, String.format("%s", message == null ? "" : message.toString()), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }

    public static void showInternalErrorToast(Context context, String msg) {
        // The message follows a fixed label and a tab; a null message leaves only the label, and
        // the toast is centered.
        Toast toast = Toast.makeText(context, String.format("[内部错误]\t%s", msg == null ? "" : msg.toString()), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
