/*
 * Opens the app's login screen through an implicit action built from the package name, optionally
 * logging out first.
 */
package com.welritor.erp.library.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LoginLauncher {

    /**
     * 打开登录
     *
     * @param context   Context
     * @param needClean 是否清空缓存
     */
    public static void launchLogin(Context context, boolean needClean) {
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            if (needClean) {
                FacadeLogin.logout();
            }
            Intent intent = new Intent(packageName + ".LOGIN");
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the
            // existing back stack so Back cannot return to signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

    }
}
