// Server replacement: the report operations of the ERP application server (CloudBaseFacade, CloudBI): a
// report's filter config, its links and its data pages, filtered by what the user entered, and the BI
// menu of the reports' charts with the data a chart is drawn from.
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.stubserver.StubServer.Fault;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReportOps {
    static void register(final StubServer s) {
        s.add("CloudBaseFacade.GetReportFilterConfigByCode", c -> filterConfig(c, report(c, "code", c.args)));
        s.add("CloudBaseFacade.GetReportFilterConfigByGuid", c -> filterConfig(c, report(c, "guid", c.args)));
        // The reports a row links to: none are defined here.
        s.add("CloudBaseFacade.GetReportBillDefineByGuid", c -> {
            report(c, "guid", c.args);
            return table("REFERENCE", Collections.<Map<String, Object>>emptyList(), col("FTYPE", "String", "类型"),
                    col("MENUNAME", "String", "名称"), col("BILLTEMPLATEGUID", "String", null), col("REPORTGUID", "String", null),
                    col("KEYNAME", "String", null), col("KEYVALUE", "String", null));
        });
        // FILTERSTRING: JSON list of {key, value}; each filter of the report takes the value of its key.
        s.add("CloudBaseFacade.GetReportData", c -> {
            List<Map<String, Object>> rows = rows(c, report(c, "guid", c.arg("GUID")));
            int page = Math.max(1, Integer.parseInt(c.arg("PAGE")));
            int size = Integer.parseInt(c.arg("PAGECOUNT"));
            int from = Math.min(rows.size(), (page - 1) * size);
            RCPDataTable table = reportTable(rows, rows.subList(from, Math.min(rows.size(), from + size)));
            table.putExtendedPropertity("HASNEXTPAGE", from + size < rows.size() ? "1" : "0");
            table.putExtendedPropertity("PAGE", String.valueOf(page));
            return table;
        });
        // The company's BI menu: a row per chart of a report (CHARTTYPE -1: the report's table alone).
        s.add("CloudBI.bi.loadbimenus", c -> table("BIMENUS", s.query("select r.guid reportguid, r.name, b.scheme_name schemename,"
                        + " b.chart_type charttype, b.x_column xcolumnname, b.y_column ycolumnname from bi_chart b join report r"
                        + " on r.guid = b.report_guid where r.company_code = ? order by b.seq", c.session("erp").get("COMPANY_CODE")),
                col("REPORTGUID", "String", null), col("NAME", "String", "报表"), col("SCHEMENAME", "String", "方案"),
                col("CHARTTYPE", "String", null), col("XCOLUMNNAME", "String", null), col("YCOLUMNNAME", "String", null)));
        // All the rows of the report GUID for the filters FILTERSTRING, which its chart and grid are drawn from.
        s.add("CloudBI.bi.getreportdata", c -> {
            List<Map<String, Object>> rows = rows(c, report(c, "guid", c.arg("GUID")));
            return reportTable(rows, rows);
        });
    }

    /**
     * The rows of the report's query for the filters FILTERSTRING (JSON list of {key, value}): each
     * filter of the report takes the value of its key.
     */
    private static List<Map<String, Object>> rows(Call c, Map<String, Object> report) throws SQLException {
        Map<String, String> entered = new HashMap<>();
        String filters = c.arg("FILTERSTRING");
        for (JsonElement filter : filters == null || filters.isEmpty() ? Collections.<JsonElement>emptyList()
                : new JsonParser().parse(filters).getAsJsonArray()) {
            JsonElement value = filter.getAsJsonObject().get("value");
            entered.put(filter.getAsJsonObject().get("key").getAsString(), value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim());
        }
        List<Object> args = new ArrayList<>();
        args.add(report.get("COMPANY_CODE"));
        for (Map<String, Object> filter : c.server.query("select ftext from report_filter where report_guid = ? order by seq", report.get("GUID"))) {
            String value = entered.get(filter.get("FTEXT"));
            args.add("%" + (value == null ? "" : value) + "%");
        }
        return c.server.query((String) report.get("QUERY"), args.toArray());
    }

    /**
     * A table of some of the report's rows, with a column (titled by its name) per column of the rows.
     */
    private static RCPDataTable reportTable(List<Map<String, Object>> rows, List<Map<String, Object>> shown) {
        List<String[]> columns = new ArrayList<>();
        for (Map.Entry<String, Object> cell : rows.isEmpty() ? Collections.<String, Object>emptyMap().entrySet() : rows.get(0).entrySet()) {
            columns.add(col(cell.getKey(), cell.getValue() instanceof BigDecimal ? "Decimal" : "String", cell.getKey()));
        }
        return table("REPORT", shown, columns.toArray(new String[0][]));
    }

    /**
     * A report of the user's company, by "guid" or "code".
     */
    private static Map<String, Object> report(Call c, String by, Object key) throws SQLException, Fault {
        Map<String, Object> report = c.server.one("select * from report where " + ("code".equals(by) ? "code" : "guid")
                + " = ? and company_code = ?", String.valueOf(key), c.session("erp").get("COMPANY_CODE"));
        if (report == null) {
            throw new Fault("报表不存在:" + key);
        }
        return report;
    }

    /**
     * REPORT_INFO (the report's GUID), KEYFIELD (its text filters, or data selects: FIELDTYPE 0 with a DATASELECTTYPE) and CONDITDEFINE (no group
     * condition, no bill state).
     */
    private static RCPDataSet filterConfig(Call c, Map<String, Object> report) throws SQLException {
        RCPDataSet set = new RCPDataSet();
        set.DataTables.add(table("REPORT_INFO", Collections.singletonList(report), col("GUID", "String", null), col("NAME", "String", "报表")));
        set.DataTables.add(table("KEYFIELD", c.server.query("select f.ftext, f.name, f.fdefault, '0' fieldtype, s.data_select dataselecttype"
                + " from report_filter f left join report_filter_select s on s.report_guid = f.report_guid and s.seq = f.seq"
                + " where f.report_guid = ? order by f.seq", report.get("GUID")), col("FTEXT", "String", "条件"), col("NAME", "String", "名称"),
                col("FDEFAULT", "String", "默认值"),
                col("FIELDTYPE", "String", null), col("DATASELECTTYPE", "String", null), col("COMBOSTRING", "String", null)));
        Map<String, Object> none = new HashMap<>();
        none.put("GROUPCONDIT", "");
        none.put("BILLSTATE", "");
        set.DataTables.add(table("CONDITDEFINE", Collections.singletonList(none), col("GROUPCONDIT", "String", null),
                col("BILLSTATE", "String", null)));
        return set;
    }
}
