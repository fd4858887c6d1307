/*
 * Opens the screen a message points to, reading its keys from the message bundle. Only the BILL
 * type is acted on: its template and target are checked, copied into an Intent's extras, and
 * BillFormDetailActivity is started. Empty or other types return without any feedback.
 */
package com.welritor.erp.library.ui.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.ui.phone.BillFormDetailActivity;
import com.welritor.erp.library.utils.MessageDialogs;

public class BillMessageNavigator {
    /**
     * A null activity throws, since there would be no context to show a toast in; a null bundle
     * only shows a toast.
     */
    public static void openBillFromMessage(Activity activity, Bundle messageData) {
        if (activity == null) {
            throw new NullPointerException("上下文不能为空");
        }
        if (messageData == null) {
            MessageDialogs.showShortToast((Context) activity, (CharSequence) "跳转信息不能为空");
            return;
        }
        String type = messageData.getString("message_type", "");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (TextUtils.equals(type, "BILL")) {
            startBillDetail(activity, messageData);
            return;
        }
    }

    /**
     * Template and target are both required, and each missing one gets its own toast before
     * returning. message_name becomes BILLTEMPLATEGUID, message_value becomes GUID, message_title
     * becomes TITLE (empty if absent), and message_accessories is passed on as the accessories
     * bundle, which may be null.
     */
    private static void startBillDetail(Activity activity, Bundle messageData) {
        String name = messageData.getString("message_name", "");
        if (TextUtils.isEmpty(name)) {
            MessageDialogs.showShortToast((Context) activity, (CharSequence) "未配置要跳转的单据模板");
            return;
        }
        String value = messageData.getString("message_value", "");
        if (TextUtils.isEmpty(value)) {
            MessageDialogs.showShortToast((Context) activity, (CharSequence) "未配置要跳转的目标单据");
            return;
        }
        Bundle args = new Bundle();
        args.putString("BILLTEMPLATEGUID", name);
        args.putString("GUID", value);
        //参数
        args.putString("TITLE", messageData.getString("message_title", ""));
        args.putBundle("accessories", messageData.getBundle("message_accessories"));
        Intent intent = new Intent(activity, BillFormDetailActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }
}
