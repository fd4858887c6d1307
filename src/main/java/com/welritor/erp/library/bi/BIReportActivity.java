/*
 * Shows one BI report as a chart beside a data grid. The launching intent supplies the report list
 * and the index to open, or a single report comes back through onActivityResult. showReport sets
 * the title, and loadReportData fetches the report's table, binds it into reportData and passes it
 * on to renderChart. renderChart runs ChartRenderTask, which builds the chart builder and grid
 * data off the main thread, then puts the chart on the left and the grid on the right of the
 * ReportContainer. The action bar switches between chart-only, grid-only and split layouts and
 * shares the chart as a saved image.
 */
package com.welritor.erp.library.bi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.welritor.android.network.FacadeClient;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bi.chart.builder.BarChartBuilder;
import com.welritor.erp.library.bi.chart.builder.ChartBuilder;
import com.welritor.erp.library.bi.chart.builder.PieChartBuilder;
import com.welritor.erp.library.bi.chart.builder.ScatterChartBuilder;
import com.welritor.erp.library.bi.components.ReportContainer;
import com.welritor.erp.library.bi.model.BIReportData;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.extend.chart.charts.GridChart;
import com.welritor.extend.chart.charts.GridStyle;
import com.welritor.extend.chart.data.GridData;
import com.welritor.material.views.ProgressBarCircularIndeterminate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class BIReportActivity extends CustomBaseDarkActivity {

    private View loadingView;
    private ReportContainer reportContainer;
    /**
     * Key passed with the report data request; onCreate replaces it with the TARGET_COOKIE_KEY
     * extra when that extra is present, otherwise "facade_app".
     */
    private String targetKey = "facade_app";
    /**
     * The report on screen. loadReportData's callback binds the fetched table into this field, not
     * into its argument, and shareChart only shares while it is non-null.
     */
    private BIReportData reportData;
    /**
     * The layout menu item (id 0). It is hidden when a report has no chart, because its options
     * only change how the chart and the grid share the screen.
     */
    private ActionBarMenuItem menuItem;
    /**
     * chartView and gridChart are null while a report loads, and chartView stays null when the
     * report has no chart; selectChartRow acts only when both are set.
     */
    private Chart chartView;
    private GridChart gridChart;

    /**
     * Builds the chart builder and grid data in AsyncTask's worker thread, then hands the pair to
     * the listener on the main thread, where the views are created.
     */
    public static class ChartRenderTask extends AsyncTask<BIReportData, Void, Pair<ChartBuilder, GridData>> {
        private Context context;
        private RenderListener listener;

        public interface RenderListener {
            void onRendered(Pair<ChartBuilder, GridData> result);
        }

        public ChartRenderTask(Context context, RenderListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Uses only the first report. chartType "0", "2" and "3" each select a builder; any other
         * value, including null, leaves the builder null, so only the grid is shown. The grid data
         * is built in every case.
         */
        protected Pair<ChartBuilder, GridData> buildChart(BIReportData... params) {
            BIReportData data = params[0];
            ChartBuilder chartBuilder = null;
            if (TextUtils.equals("0", data.chartType)) {
                chartBuilder = new BarChartBuilder(ChartDataBuilder.toBarData(data), context);
            } else if (TextUtils.equals("2", data.chartType)) {
                chartBuilder = new PieChartBuilder(ChartDataBuilder.toLineData(data), context);
            } else if (TextUtils.equals("3", data.chartType)) {
                chartBuilder = new ScatterChartBuilder(ChartDataBuilder.toPieData(data), context, data.yColName);
            }

            if (chartBuilder != null) {
                chartBuilder.setSchemeName(data.schemeName);
            }
            GridData gridData = ChartDataBuilder.toGridData(data);
            return new Pair<>(chartBuilder, gridData);
        }

        /**
         * A null listener drops the result.
         */
        protected void deliverResult(Pair<ChartBuilder, GridData> result) {
            if (listener != null) {
                listener.onRendered(result);
            }
        }

        @Override
        protected Pair<ChartBuilder, GridData> doInBackground(BIReportData[] report) {
            return buildChart(report);
        }

        @Override
        protected void onPostExecute(Pair<ChartBuilder, GridData> reportPair) {
            deliverResult(reportPair);
        }
    }

    private void shareChart() {
        String imageName = createImageName();
        // Returns the saved picture's content URI and a success flag. Sharing goes ahead only
        // when the save succeeded and a report is loaded.
        Pair<String, Boolean> pair = reportContainer.saveToGallery(imageName, 100);
        if ((pair != null && pair.second)) {
            BIReportData targetData = reportData;
            if (targetData != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pair.first));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "晴川报表");
                shareIntent.putExtra(Intent.EXTRA_TEXT, targetData.name);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, getTitle()));
            }
        }
    }

    /**
     * Called when a chart value is tapped. The entry's x index is used as the grid row, which is
     * selected and scrolled to only when both views exist and the split orientation is not NONE.
     * Any exception is printed and swallowed, so a bad index does not end the activity.
     */
    private void selectChartRow(int row) {
        try {
            ReportContainer.SplitOrientation orientation = reportContainer.getSplitOrientation();
            if ((orientation != ReportContainer.SplitOrientation.NONE) && (chartView != null) && (gridChart != null)) {
                gridChart.selectRow(row);
                gridChart.scrollToRow(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is set first because the data callback and shareChart read it; the title changes
     * before the fetch starts.
     */
    private void showReport(BIReportData reportData) {
        this.reportData = reportData;
        showTitle(this.reportData.name);
        loadReportData(this.reportData);
    }

    private void showTitle(String title) {
        setActionBarTitle(getMyActionBar(), title);
    }

    /**
     * Each item is copied into BIReportData. reportData is cleared first, and only the report at
     * reportIndex is shown. An empty list shows nothing.
     */
    private void loadReports(ArrayList<ReportItem> tempReports, int reportIndex) {
        ArrayList<BIReportData> reports = new ArrayList<>();
        Iterator<ReportItem> iterator = tempReports.iterator();
        while (iterator.hasNext()) {
            ReportItem item = iterator.next();
            reports.add(ChartDataBuilder.copyReportItem(item));
        }
        reportData = null;
        if (reports.size() > 0) {
            // reportIndex must be below the list size, or get throws.
            showReport(reports.get(reportIndex));
        }
    }

    private void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The pattern gives a 14-digit local timestamp down to the second, so two shares within the
     * same second get the same image name.
     */
    private String createImageName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return String.format("qingchuan_report_%s", simpleDateFormat.format(new Date()));
    }

    private void renderReport(BIReportData data) {
        renderChart(data);
    }

    private void clearViews() {
        chartView = null;
        gridChart = null;
        reportContainer.clear();
    }

    /**
     * Shows the spinner and empties the container before the request. The four parameters are the
     * report GUID, its filter as JSON, and the x and y column names, sent as CloudBI's
     * bi.getreportdata through targetKey.
     */
    private void loadReportData(BIReportData data) {
        setLoading(true);
        clearViews();
        HashMap<String, String> params = new HashMap<>();
        params.put("GUID", data.guid);
        params.put("FILTERSTRING", data.getFilterJson());
        params.put("XCOLUMNNAME", data.xColName);
        params.put("YCOLUMNNAME", data.yColName);
        AuthenticatedERPProtocol erpProtocol = AuthenticatedERPProtocol.create(targetKey, "CloudBI", "bi.getreportdata",
                params);
        ERPRequestSender.sendRequest(this, targetKey, erpProtocol, new ERPDelegate() {
            @Override
            public void run(Object result, Exception ex) {
                handleResult((RCPDataTable) result, ex);
            }

            public void handleResult(RCPDataTable result, Exception ex) {
                setLoading(false);
                if (ex == null) {
                    reportData.bindData(result);
                    renderReport(reportData);
                } else {
                    // On failure the report is bound to null but still rendered, so the screen is
                    // rebuilt from the empty binding, and the error text is shown as a toast.
                    reportData.bindData(null);
                    renderReport(reportData);
                    ToastCell.show(BIReportActivity.this, ex.getMessage());
                }
            }
        });
    }

    /**
     * Shows the spinner and clears the views again, because rendering is a second asynchronous
     * step after the fetch; the listener below runs on the main thread once the worker finishes.
     */
    private void renderChart(BIReportData data) {
        setLoading(true);
        clearViews();
        ChartRenderTask task = new ChartRenderTask(this, new ChartRenderTask.RenderListener() {

            @Override
            public void onRendered(Pair<ChartBuilder, GridData> result) {
                setLoading(false);
                ChartBuilder chartBuilder = result.first;
                GridData gridData = result.second;
                boolean hideChart = true;
                chartView = null;
                gridChart = null;

                if (chartBuilder != null) {
                    hideChart = false;
                    chartView = chartBuilder.createChart(getApplicationContext());
                    chartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                            selectChartRow(entry.getXIndex());
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });
                    chartView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    reportContainer.setLeftView(chartView);
                }
                {
                    // The grid is built for every report, even one without a chart, and is set as
                    // the right view before its data is assigned.
                    GridChart localGridChart = new GridChart(BIReportActivity.this);
                    localGridChart.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    GridStyle style = new GridStyle.DefaultBuilder().build();
                    localGridChart.setGridStyle(style);
                    reportContainer.setRightView(localGridChart);
                    localGridChart.setData(gridData);
                    gridChart = localGridChart;
                }

                // With no chart, only the grid shows and the layout menu is hidden; otherwise only
                // the chart shows at first, and the layout menu lets the user bring in the grid.
                if (hideChart) {
                    menuItem.setVisibility(View.GONE);
                    reportContainer.onlyShowRight();
                } else {
                    menuItem.setVisibility(View.VISIBLE);
                    reportContainer.onlyShowLeft();
                }
            }
        });
        // The report is passed as a one-element array because buildChart reads index 0.
        task.execute(new BIReportData[]{data});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request code 0 with RESULT_OK and non-null data is handled; the returned "report"
        // extra then replaces the current report and is fetched again.
        if (requestCode != 0 || resultCode != RESULT_OK || data == null) {
            return;
        }
        showReport(ChartDataBuilder.copyReportItem((ReportItem) data.getParcelableExtra("report")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar sits on top, followed by a full-size frame that holds the report
        // container and a 48x48 spinner centred over it, added second so it is drawn above.
        ActionBarLayout.LinearLayoutContainer mainView = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar myActionBar = new ActionBar(this);
        mainView.addView(myActionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(mainView, myActionBar);

        //container
        FrameLayout container = new FrameLayout(this);
        mainView.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        //report container
        reportContainer = new ReportContainer(this);
        container.addView(reportContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        loadingView = new ProgressBarCircularIndeterminate(this);
        container.addView(loadingView, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

        Bundle bundle = getIntent().getExtras();
        // A TARGET_COOKIE_KEY extra that is present but null still falls back to "facade_app"
        // through getString's default value.
        if (bundle != null && bundle.containsKey("TARGET_COOKIE_KEY")) {
            targetKey = bundle.getString("TARGET_COOKIE_KEY", "facade_app");
        } else {
            targetKey = "facade_app";
        }

        // Item 0 is the layout menu, whose sub-items 2 to 7 are handled below; item 1 shares the
        // chart.
        ActionBarMenu menu = myActionBar.createMenu();
        menuItem = menu.addItem(0, R.drawable.ic_flip_white_24dp);
        menuItem.addSubItem(2, "只显示图形", 0);
        menuItem.addSubItem(3, "只显示表格", 0);
        menuItem.addSubItem(4, "垂直分屏 1:1", 0);
        menuItem.addSubItem(5, "垂直分屏 2:1", 0);
        menuItem.addSubItem(6, "水平分屏 1:1", 0);
        menuItem.addSubItem(7, "水平分屏 2:1", 0);
        menu.addItem(1, R.drawable.ic_share_white_24dp);

        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the action bar's back button. Items 4 and 6 use the container's default
                // split, while 5 and 7 also pass 65.
                if (id == -1) {
                    onBackPressed();
                } else if (id == 1) {
                    shareChart();
                } else if (id == 2) {
                    reportContainer.onlyShowLeft();
                } else if (id == 3) {
                    reportContainer.onlyShowRight();
                } else if (id == 4) {
                    reportContainer.setSplitOrientation(ReportContainer.SplitOrientation.VERTICAL);
                } else if (id == 5) {
                    reportContainer.setSplitOrientation(ReportContainer.SplitOrientation.VERTICAL, 65);
                } else if (id == 6) {
                    reportContainer.setSplitOrientation(ReportContainer.SplitOrientation.HORIZONTAL);
                } else if (id == 7) {
                    reportContainer.setSplitOrientation(ReportContainer.SplitOrientation.HORIZONTAL, 65);
                }
            }
        });
        setActionBarTitle(myActionBar, "我的工作表");

        // The spinner starts hidden; a "reports" extra loads those reports and opens the one at
        // reports_activate_index, which defaults to the first.
        loadingView.setVisibility(View.GONE);
        if (bundle != null && bundle.containsKey("reports")) {
            ArrayList<ReportItem> reportArray = bundle.getParcelableArrayList("reports");
            int activeIndex = bundle.getInt("reports_activate_index", 0);
            loadReports(reportArray, activeIndex);
        }
    }

    @Override
    public void onDestroy() {
        FacadeClient.cancel(this);
        super.onDestroy();
    }
}
