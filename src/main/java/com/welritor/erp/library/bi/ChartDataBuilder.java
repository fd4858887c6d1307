/*
 * Turns a BIReportData table into chart model objects for a grid, line, bar or pie view, and adds
 * helpers for preset date ranges and lenient number parsing. Every converter reads the table from
 * data.getData() and treats a null table as zero rows. The chart converters take category labels
 * from the xColName column and split yColName on '|' into one value column per series. Numeric
 * cells go through CellFormatter.getCellString and then parseFloatSafe, so bad cells plot as 0,
 * and series colours come from ChartColors.getColors by series position.
 */
package com.welritor.erp.library.bi;

import android.text.TextUtils;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.bi.chart.ChartColors;
import com.welritor.erp.library.bi.model.BIReportData;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableColumns;
import com.welritor.erp.library.ui.report.ReportChartDataHelper;
import com.welritor.erp.library.utils.DateHelper;
import com.welritor.extend.chart.data.GridData;
import com.welritor.extend.chart.data.GridDataSet;
import com.welritor.extend.chart.data.GridEntry;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartDataBuilder {

    public static final BIReportData copyReportItem(ReportItem item) {
        return BIReportData.cloneReportItem(item);
    }

    /**
     * Transposes the table: each source column becomes one GridDataSet named after that column,
     * and the shared headers are 1-based row numbers. For a 3-row table with columns A and B, the
     * headers are "1", "2" and "3", and there are two sets, A and B, of three entries each. A null
     * table yields empty headers and no sets.
     */
    public static GridData toGridData(BIReportData data) {
        List<String> columns = new ArrayList<>();
        List<GridDataSet<GridEntry<String>>> rows = new ArrayList<>();
        RCPDataTable table = data.getData();
        int rowsCount = table == null ? 0 : table.RowsCount();
        for (int i = 0; i < rowsCount; i++) {
            columns.add(String.valueOf(i + 1));
        }
        if (table != null) {
            for (String name : table.ColumnNames) {
                List<GridEntry<String>> items = new ArrayList<>();
                for (int i = 0; i < rowsCount; i++) {
                    items.add(createGridEntry(table, i, name));
                }
                rows.add(new GridDataSet<GridEntry<String>>(items, name));
            }
        }
        return new GridData<GridEntry<String>>(columns, rows);
    }

    /**
     * Maps a column type name to a grid cell type: the names "Decimal" and "int" give Number,
     * "DateTime" gives Date, and anything else gives Text.
     */
    public static GridEntry.DataType toDataType(String type) {
        return StringHelper.equals(type, "Decimal", "int") ? GridEntry.DataType.Number :
                StringHelper.equals(type, "DateTime") ? GridEntry.DataType.Date : GridEntry.DataType.Text;
    }

    /**
     * Looks up the column's declared type in the table, so each entry is built as Number, Date or
     * Text to match it.
     */
    public static GridEntry createGridEntry(RCPDataTable table, int index, String name) {
        return ReportChartDataHelper.createEntry(table, index, name, toDataType(TableColumns
                .getColumnType(table, name)));
    }

    /**
     * Resolves a preset period index to a date, with bBegin choosing the start or the end of the
     * period. Positions 1 and 2 ignore bBegin and give yesterday and now. Positions 3 to 10 pair
     * last and current week, month, quarter and year in that order, so position 5 with bBegin
     * false gives the end of last month. Any other position, including 0, falls back to now.
     */
    public static Date getDateByType(boolean bBegin, int position) {
        Date date;
        switch (position) {
            case 1: {
                date = DateHelper.getYesterday();
            }
            break;
            case 2: {
                date = DateHelper.getNow();
            }
            break;
            case 3: {
                date = (bBegin ? DateHelper.getLastWeekStart() : DateHelper.getLastWeekEnd());
            }
            break;
            case 4: {
                date = (bBegin ? DateHelper.getThisWeekStart() : DateHelper.getThisWeekEnd());
            }
            break;
            case 5: {
                date = (bBegin ? DateHelper.getLastMonthStart() : DateHelper.getLastMonthEnd());
            }
            break;
            case 6: {
                date = (bBegin ? DateHelper.getMonthStart() : DateHelper.getMonthEnd());
            }
            break;
            case 7: {
                date = (bBegin ? DateHelper.getLastQuarterStart() : DateHelper.getLastQuarterEnd());
            }
            break;
            case 8: {
                date = (bBegin ? DateHelper.getThisQuarterStart() : DateHelper.getThisQuarterEnd());
            }
            break;
            case 9: {
                date = (bBegin ? DateHelper.getLastYearStart() : DateHelper.getLastYearEnd());
            }
            break;
            case 10: {
                date = bBegin ? DateHelper.getThisYearStart() : DateHelper.getThisYearEnd();
            }
            break;
            default: {
                date = DateHelper.getNow();
            }
            break;
        }
        return date;
    }

    /**
     * Returns 0 for null or empty text and for text that Float.parseFloat rejects, so a blank or
     * non-numeric cell plots as zero; for example, "12.5" gives 12.5 and "n/a" gives 0.
     */
    public static float parseFloatSafe(String value) {
        float result = 0;
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public static LineData toLineData(BIReportData data) {
        RCPDataTable table = data.getData();
        int rowsCount = table == null ? 0 : table.RowsCount();

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < rowsCount; i++) {
            xVals.add(CellFormatter.getCellString(table, i, data.xColName));
        }

        // Each '|'-separated name is one series, so "SALES|COST" makes two lines named SALES and
        // COST. Each line has one point per row, whose x index j matches the xVals label at that
        // index.
        String[] fields = data.yColName.split("\\|");
        int columns = fields.length;
        ArrayList<LineDataSet> seriesList = new ArrayList<>();
        List<Integer> colors = ChartColors.getColors();
        for (int i = 0; i < columns; i++) {
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            for (int j = 0; j < rowsCount; j++) {
                yVals.add(new Entry(parseFloatSafe(CellFormatter.getCellString(table, j, fields[i])), j));
            }
            LineDataSet series = new LineDataSet(yVals, fields[i]);
            series.setLineWidth(3f);
            series.setCircleSize(5f);
            // The colour is picked by series position, so the number of series must not exceed the
            // size of the ChartColors list, or get throws.
            series.setColor(colors.get(i));
            series.setCircleColor(colors.get(i));

            seriesList.add(series);
        }

        return new LineData(xVals, seriesList);
    }

    public static BarData toBarData(BIReportData data) {
        RCPDataTable table = data.getData();

        int rowsCount = table == null ? 0 : table.RowsCount();

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < rowsCount; i++) {
            String value = CellFormatter.getCellString(table, i, data.xColName);
            // Missing x cells become empty labels, so the label list holds one non-null string per
            // row.
            if (value == null){
                value = "";
            }
            xVals.add(value);
        }

        String[] fields = data.yColName.split("\\|");
        int columns = fields.length;
        ArrayList<BarDataSet> seriesList = new ArrayList<>();
        List<Integer> colors = ChartColors.getColors();
        for (int i = 0; i < columns; i++) {
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
            for (int j = 0; j < rowsCount; j++) {
                yVals.add(new BarEntry(parseFloatSafe(CellFormatter.getCellString(table, j, fields[i])), j));
            }

            BarDataSet series = new BarDataSet(yVals, fields[i]);
            series.setColor(colors.get(i));
            seriesList.add(series);
        }

        return new BarData(xVals, seriesList);
    }

    public static PieData toPieData(BIReportData data) {
        RCPDataTable table = data.getData();
        int rowsCount = table == null ? 0 : table.RowsCount();

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < rowsCount; i++) {
            xVals.add(CellFormatter.getCellString(table, i, data.xColName));
        }

        String[] fields = data.yColName.split("\\|");
        // A pie has a single series, so only the first yColName field is used and any further
        // fields are ignored.
        String field = fields[0];
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int j = 0; j < rowsCount; j++) {
            yVals.add(new Entry(parseFloatSafe(CellFormatter.getCellString(table, j, field)), j));
        }

        PieDataSet series = new PieDataSet(yVals, field);
        series.setSliceSpace(5f);
        // The whole palette is passed, so slices take their colours by row position.
        series.setColors(ChartColors.getColors());

        return new PieData(xVals, series);
    }
}
