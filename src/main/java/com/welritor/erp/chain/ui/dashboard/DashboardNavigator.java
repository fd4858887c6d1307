/*
 * Static helpers that open a screen for a tapped dashboard item. openKpiReport opens a table
 * report from the item's report id and name. openTodayTask looks up the TODAYTASK module. If it is
 * a WEB action with a URL and a login token exists, it opens that URL with the task id filled in.
 * A toast reports a missing module, an empty URL or a non-WEB action.
 */
package com.welritor.erp.chain.ui.dashboard;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.chain.db.entity.CRMTaskEntity;
import com.welritor.erp.chain.web.WebActivityLauncher;
import com.welritor.erp.chain.ui.dashboard.items.KpiItem;
import com.welritor.erp.library.ui.cells.ToastCell;

public class DashboardNavigator {

    public static void openKpiReport(Context context, KpiItem item) {
        ActivityNavigator.openTableReport(context, "facade_app", item.report.getReportId(), item.report.getName());
    }

    /**
     * A null item does nothing.
     */
    public static void openTodayTask(Context context, CRMTaskEntity item) {
        if (item != null) {
            AppMoudleEntity module = DashboardConfigManager.getInstance().getModule("TODAYTASK");
            if (module == null) {
                ToastCell.show(context, "未能查找到有效的日任务模块配置！");
            } else {
                if (TextUtils.equals("WEB", module.getAction())) {
                    String serviceURL = module.getValue();
                    if (TextUtils.isEmpty(serviceURL)) {
                        ToastCell.show(context, "未能查找到有效的日任务服务器地址！");
                    } else {
                        // Login
                        String authToken = AppFacadeToken.getInstance().getToken();
                        // With an empty token the method returns without opening anything or
                        // showing a message.
                        if (!TextUtils.isEmpty(authToken)) {
                            serviceURL = AppMoudleEntity.formatURLValue(serviceURL);
                            // String.replace swaps every [ID] in the formatted URL for the task's
                            // tarskId.
                            serviceURL = serviceURL.replace("[ID]", item.tarskId);
                            WebActivityLauncher.startWebActivity(context, serviceURL, "任务", null);
                        }
                    }
                } else {
                    ToastCell.show(context, "错误的今日任务模块配置");
                }
            }
        }
    }
}
