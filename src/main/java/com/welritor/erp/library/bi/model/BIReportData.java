/*
 * Holds the settings of one opened report and, after the request returns, its data table.
 * cloneReportItem copies a menu item's fields once; the table is attached later through bindData,
 * so getData returns null until then.
 */
package com.welritor.erp.library.bi.model;

import com.welritor.rcp.RCPDataTable;

/**
 * A report being shown: what to ask the server for (GUID, filter, X/Y columns), how to chart it
 * (chartType "0" bar, "2" line, "3" pie, else grid only) and the data table it answered with.
 */
public class BIReportData {
    public String name;
    public String guid;
    public String schemeName;
    public String chartType;
    public String xColName;
    public String yColName;
    private String filterJson;
    private RCPDataTable data;

    public static BIReportData cloneReportItem(ReportItem item) {
        BIReportData report = new BIReportData();
        report.name = item.name;
        report.guid = item.guid;
        report.schemeName = item.schemeName;
        report.chartType = item.chartType;
        report.xColName = item.xColName;
        report.yColName = item.yColName;
        // Only the item's filter at index 0 is taken; it is null when the item has none.
        report.filterJson = item.getFilterJson(0);
        return report;
    }

    /**
     * The filter the report was opened with; "" for none.
     */
    public String getFilterJson() {
        return filterJson == null ? "" : filterJson;
    }

    public void bindData(RCPDataTable data) {
        this.data = data;
    }

    public RCPDataTable getData() {
        return data;
    }
}
