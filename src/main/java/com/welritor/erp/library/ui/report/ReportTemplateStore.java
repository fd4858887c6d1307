/*
 * Saves GridChartTemplate objects as Gson JSON strings in the private "report_template"
 * preferences file, one entry per report guid. Saving, loading, removing and checking for a
 * template all use that guid as the key.
 */
package com.welritor.erp.library.ui.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritor.extend.chart.charts.GridChartTemplate;

public class ReportTemplateStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("report_template", Context.MODE_PRIVATE);
    }

    public static final boolean containsTemplate(Context context, String key) {
        // Checks only that the key exists, not that its stored JSON can be read back.
        return getPrefs(context).contains(key);
    }

    public static final boolean saveTemplate(Context context, String reportGuid, GridChartTemplate template) {
        boolean saved = false;
        // A null template writes nothing and returns false; otherwise the result is what commit()
        // reports.
        if (template != null) {
            String obj = new Gson().toJson(template);
            saved = getPrefs(context).edit().putString(reportGuid, obj).commit();
        }
        return saved;
    }

    public static final void removeTemplate(Context context, String reportGuid) {
        getPrefs(context).edit().remove(reportGuid).commit();
    }

    public static final GridChartTemplate loadTemplate(Context context, String reportGuid) {
        GridChartTemplate result = null;
        // A missing key gives the empty default, which makes the method return null rather than
        // parse anything.
        String string = getPrefs(context).getString(reportGuid, "");
        if (!TextUtils.isEmpty(string)) {
            result = new Gson().fromJson(string, GridChartTemplate.class);
        }
        return result;
    }
}
