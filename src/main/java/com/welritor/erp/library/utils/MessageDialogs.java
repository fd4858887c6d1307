/*
 * Shows short and long toasts and a modal error dialog. The dialog always has a close button. When
 * SessionManager holds a non-empty "facade_terminal" token, the dialog also gets a report button
 * that opens ErrorApplyActivity with the error text in the "error" extra. The dialog cannot be
 * cancelled, so it closes only through its buttons.
 */
package com.welritor.erp.library.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.ErrorApplyActivity;

public class MessageDialogs {


    public static void showShortToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A null exception shows nothing; otherwise the toast shows the exception's getMessage() text.
     */
    public static void showExceptionToast(Context context, Exception e) {
        if (e != null) {
            showShortToastMessage(context, e.getMessage());
        }
    }

    //短暂显示的Toast提示(来自String)
    public static void showShortToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示系统错误提示框（模态）
     *
     * @param context 上下文
     * @param title   标题（默认为"警告"）
     * @param message 信息内容
     */
    public static void showErrorDialog(final Context context, String title, final String message) {
        buildErrorDialog(context, title, message).show();
    }

    private static Dialog buildErrorDialog(final Context context, String title, final String message) {
        // An empty message is replaced with a fixed placeholder text, just as an empty title gets
        // its default.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(TextUtils.isEmpty(title) ? "警告" : title)
                .setMessage(TextUtils.isEmpty(message) ? "空错误" : message)
                .setCancelable(false)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The token is checked when the dialog is built, so a session that begins while the dialog
        // is open does not add the report button.
        String userToken = SessionManager.getInstance().getToken("facade_terminal");
        if (!TextUtils.isEmpty(userToken)) {
            builder.setNegativeButton("报告问题", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No new-task flag is added, so the context must be able to start activities
                    // directly, as an Activity can.
                    Intent i = new Intent(context, ErrorApplyActivity.class);
                    Bundle b = new Bundle();
                    // The caller's original message goes into the extra, not the placeholder, so
                    // the extra may be empty or null.
                    b.putString("error", message);
                    i.putExtras(b);
                    context.startActivity(i);
                    dialog.dismiss();
                }
            });
        }
        return builder.create();
    }
}
