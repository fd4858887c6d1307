/*
 * Runs ReportChartDataHelper.convertTable in the background, with the ROWNUMBER column skipped,
 * and passes the resulting GridData to a listener once it is back on the main thread. The first
 * argument given to execute must be an RCPDataTable.
 */
package com.welritor.erp.library.ui.report;

import android.os.AsyncTask;

import com.welritor.rcp.RCPDataTable;
import com.welritor.extend.chart.data.GridData;

/**
 * 在后台将表格数据转换为图表数据
 */
public class ReportDataLoadTask extends AsyncTask<Object, Integer, GridData> {
    private DataLoadListener listener;

    public interface DataLoadListener {
        void onDataLoaded(GridData gridData);
    }

    public ReportDataLoadTask(DataLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected GridData doInBackground(Object... params) {
        // execute(table) passes the table in an Object[], so the element is cast, not the array.
        return buildData((RCPDataTable) params[0]);
    }

    @Override
    protected void onPostExecute(GridData gridData) {
        // onPostExecute runs on the main thread, so the listener is called there.
        deliverResult(gridData);
    }

    /**
     * With no listener, the built data is dropped.
     */
    protected void deliverResult(GridData data) {
        if (listener != null) {
            listener.onDataLoaded(data);
        }
    }

    /**
     * Only the first table is converted; any further arguments are ignored.
     */
    protected GridData buildData(RCPDataTable... args) {
        RCPDataTable table = args[0];
        return ReportChartDataHelper.convertTable(table, true);
    }
}
