/*
 * Copies a KPI report's name, value and description for display, and picks the item's span from
 * the screen width.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.chain.db.entity.KPIReportEntity;
import com.welritor.erp.library.ui.grid.SpanConfig;

public class KpiItem extends SpanConfig {

    public final KPIReportEntity report;
    public final CharSequence name;
    public final CharSequence value;
    public final CharSequence description;

    public KpiItem(KPIReportEntity report) {
        this.report = report;
        this.name = report.getName();
        this.value = report.getY();
        this.description = report.getDesc();
    }

    @Override
    public int getSpanCount() {
        final int defSpanSize = 12;
        int columnWidth = AndroidUtilities.displayMetrics.widthPixels / AndroidUtilities.dp(112);
        int width = defSpanSize / columnWidth;
        return (int) Math.ceil(width);
    }
}
