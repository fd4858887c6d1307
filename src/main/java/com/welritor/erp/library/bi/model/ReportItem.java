/*
 * Describes one menu report and carries it between screens as a Parcelable. The constructor fixes
 * key, type and name; guid, the chart settings and the per-index filter JSON can change later. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.welritor.erp.library.bi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A report of the BI menu: a table report, or a chart ("chart") over the report's X and Y columns.
 * It is addressed by GUID, or by report code when a code is given. key groups the menu: a report's
 * table entry and its charts form separate groups.
 */
public class ReportItem implements Parcelable {
    public final String key;
    public final String type;
    public final String name;
    public String guid;
    private final String reportCode;
    public String schemeName;
    public String chartType;
    public String xColName;
    public String yColName;
    /**
     * Filter JSON by index; gaps left by setFilterJson are null.
     */
    private final ArrayList<String> filterJsons = new ArrayList<>();

    public ReportItem(String guid, String type, String name) {
        this(guid, null, type, name);
    }

    public ReportItem(String guid, String reportCode, String type, String name) {
        this.guid = guid;
        this.reportCode = reportCode;
        this.type = type;
        this.name = name;
        // key is computed once, from the report code when one is set, else from the GUID; guid
        // "G1" with type "chart" gives "G1|chart". A later updateReportGuid leaves key as it was.
        this.key = (isReportCodeMode() ? reportCode : guid) + "|" + type;
    }

    private ReportItem(Parcel in) {
        key = in.readString();
        type = in.readString();
        name = in.readString();
        guid = in.readString();
        reportCode = in.readString();
        schemeName = in.readString();
        chartType = in.readString();
        xColName = in.readString();
        yColName = in.readString();
        in.readStringList(filterJsons);
    }

    public void setChart(String schemeName, String chartType, String xColName, String yColName) {
        this.schemeName = schemeName;
        this.chartType = chartType;
        this.xColName = xColName;
        this.yColName = yColName;
    }

    public boolean isChart() {
        // TextUtils.equals accepts a null type and then returns false.
        return TextUtils.equals("chart", type);
    }

    public boolean isReportCodeMode() {
        return !TextUtils.isEmpty(reportCode);
    }

    /**
     * The report code in code mode, else the GUID.
     */
    public String getERPReportId() {
        return isReportCodeMode() ? reportCode : guid;
    }

    public void updateReportGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Pads the list with nulls up to index, so setting index 2 on an empty list yields [null,
     * null, json]. A negative index throws IndexOutOfBoundsException.
     */
    public void setFilterJson(int index, String json) {
        while (filterJsons.size() <= index) {
            filterJsons.add(null);
        }
        filterJsons.set(index, json);
    }

    /**
     * An index past the end gives null instead of throwing.
     */
    public String getFilterJson(int index) {
        return index < filterJsons.size() ? filterJsons.get(index) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(guid);
        dest.writeString(reportCode);
        dest.writeString(schemeName);
        dest.writeString(chartType);
        dest.writeString(xColName);
        dest.writeString(yColName);
        dest.writeStringList(filterJsons);
    }

    public static final Creator<ReportItem> CREATOR = new Creator<ReportItem>() {
        @Override
        public ReportItem createFromParcel(Parcel in) {
            return new ReportItem(in);
        }

        @Override
        public ReportItem[] newArray(int size) {
            return new ReportItem[size];
        }
    };
}
