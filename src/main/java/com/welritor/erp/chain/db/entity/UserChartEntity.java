/*
 * Holds one user chart read from a JSON record and draws it on a CombinedChart. The JsonNode
 * constructor fills the descriptive strings and three parallel lists, where index i of xValues,
 * y1Values and y2Values all come from element i of the DATA array. setupChart picks the line or
 * bar builder from chatType. Each builder first rewrites the chart's axes, then turns the y lists
 * into one or two data sets keyed by list position. The fields carry Kryo serializer bindings for
 * field-by-field serialization.
 */
package com.welritor.erp.chain.db.entity;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.welritor.erp.library.ui.grid.SpanConfig;

import java.util.ArrayList;
import java.util.List;

public class UserChartEntity extends SpanConfig {
    /**
     * Chart type codes compared with chatType. setupChart draws lines only for LINE and falls back
     * to bars for BAR and for every other value, PIE included.
     */
    public static final String BAR = "0";
    public static final String LINE = "2";
    public static final String PIE = "3";
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String id;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String name;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String chatType;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String ERPReportCode;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String xColumns;
    /**
     * Series names joined by '|'. The part count from getYColumns decides how many y series the
     * constructor reads and the builders draw.
     */
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String yColumns;
    /**
     * X labels, one per DATA element. A label's position is the x index of the bar or line entry
     * drawn above it. The lists are final, so they are filled in place and never replaced.
     */
    @CollectionSerializer.BindCollection(
            elementClass = String.class,
            elementsCanBeNull = true,
            elementSerializer = DefaultSerializers.StringSerializer.class
    )
    public final List<String> xValues = new ArrayList<>();
    @CollectionSerializer.BindCollection(
            elementClass = Float.class,
            elementsCanBeNull = true,
            elementSerializer = DefaultSerializers.FloatSerializer.class
    )
    public final List<Float> y1Values = new ArrayList<>();
    @CollectionSerializer.BindCollection(
            elementClass = Float.class,
            elementsCanBeNull = true,
            elementSerializer = DefaultSerializers.FloatSerializer.class
    )
    public final List<Float> y2Values = new ArrayList<>();

    public UserChartEntity() {

    }

    /**
     * Reads the six strings, then one x label and up to two y values per DATA element. Every key
     * read must exist: JsonNode.get returns null for a missing key, and the chained asText then
     * throws NullPointerException.
     */
    public UserChartEntity(JsonNode jsonNode) {
        this.id = jsonNode.get("GUID").asText();
        this.name = jsonNode.get("NAME").asText();
        this.chatType = jsonNode.get("CHARTTYPE").asText();
        this.ERPReportCode = jsonNode.get("REPORTCODE").asText();
        this.xColumns = jsonNode.get("XDATA").asText();
        this.yColumns = jsonNode.get("YDATA").asText();

        String[] ycs = getYColumns();

        xValues.clear();
        y1Values.clear();
        y2Values.clear();

        // Example: YDATA "A|B|C" splits into three parts, so Y1 and Y2 are both read per item.
        // "A|B" gives two parts and only Y1 is read. A single part or an empty YDATA reads X
        // alone.
        JsonNode dataNode = jsonNode.get("DATA");
        final int count = dataNode.size();
        for (int i = 0; i < count; i++) {
            JsonNode itemNode = dataNode.get(i);
            xValues.add(itemNode.get("X").asText());
            if (ycs.length > 1) {
                // A blank or unparseable Y becomes 0, so one bad cell yields a zero point rather
                // than an exception.
                y1Values.add(stringToFloat(itemNode.get("Y1").asText()));
            }
            if (ycs.length > 2) {
                y2Values.add(stringToFloat(itemNode.get("Y2").asText()));
            }
        }
    }

    /**
     * Changes the chart's axes as a side effect: x labels at the bottom without vertical grid
     * lines, a left axis with five labels not forced to start at zero, and the right axis hidden.
     * It then returns bar data for entity. With fewer than two y parts no data set is added, so
     * the result holds only the x labels.
     */
    private BarData createBarData(CombinedChart combinedChart, UserChartEntity entity) {
        XAxis bottomAxis = combinedChart.getXAxis();
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setDrawGridLines(false);
        bottomAxis.setDrawAxisLine(true);

        YAxis leftAxis = combinedChart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setLabelCount(5, false);

        YAxis rightAxis = combinedChart.getAxisRight();
        rightAxis.setEnabled(false);

        List<BarDataSet> dataSets = new ArrayList<>();
        String[] ycs = entity.getYColumns();
        if (ycs.length > 1) {
            List<BarEntry> values1 = new ArrayList<>();
            final int len1 = entity.y1Values.size();
            for (int i1 = 0; i1 < len1; i1++) {
                values1.add(new BarEntry(entity.y1Values.get(i1), i1));
            }
            BarDataSet dataSet1 = new BarDataSet(values1, ycs[0]);
            dataSet1.setColor(0xFFF57C00);
            dataSet1.setValueTextColor(0xFFF57C00);
            dataSet1.setDrawValues(true);

            dataSet1.setValueTextSize(10f);
            // This replaces the value text color set just above, so value labels use 0xFF212121
            // while the bars keep the series color.
            dataSet1.setValueTextColor(0xFF212121);

            dataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(dataSet1);
        }
        // With "A|B|C" the two series are labelled "A" and "B", built from y1Values and y2Values.
        if (ycs.length > 2) {
            List<BarEntry> values2 = new ArrayList<>();
            final int len2 = entity.y2Values.size();
            for (int i2 = 0; i2 < len2; i2++) {
                values2.add(new BarEntry(entity.y2Values.get(i2), i2));
            }
            BarDataSet dataSet2 = new BarDataSet(values2, ycs[1]);
            dataSet2.setColor(0xFF2196F3);
            dataSet2.setValueTextColor(0xFF2196F3);
            dataSet2.setDrawValues(true);

            dataSet2.setValueTextSize(10f);
            dataSet2.setValueTextColor(0xFF212121);

            dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(dataSet2);
        }

        return new BarData(entity.xValues, dataSets);
    }

    /**
     * Follows the same steps as createBarData but builds cubic line series with width 2.5 and
     * point circles of size 5, and keeps x-axis grid lines. It is static, so setupChart passes
     * this as entity.
     */
    private static LineData createLineData(CombinedChart combinedChart, UserChartEntity entity) {
        XAxis bottomAxis = combinedChart.getXAxis();
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setDrawGridLines(true);
        bottomAxis.setDrawAxisLine(true);

        YAxis leftAxis = combinedChart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setLabelCount(5, false);

        YAxis rightAxis = combinedChart.getAxisRight();
        rightAxis.setEnabled(false);

        List<LineDataSet> dataSets = new ArrayList<>();
        String[] ycs = entity.getYColumns();
        if (ycs.length > 1) {
            List<Entry> values1 = new ArrayList<>();
            final int len1 = entity.y1Values.size();
            for (int i1 = 0; i1 < len1; i1++) {
                values1.add(new Entry(entity.y1Values.get(i1), i1));
            }
            LineDataSet dataSet1 = new LineDataSet(values1, ycs[0]);
            dataSet1.setColor(0xFFF57C00);
            dataSet1.setLineWidth(2.5f);
            dataSet1.setCircleColor(0xFFF57C00);
            dataSet1.setCircleSize(5f);
            dataSet1.setFillColor(0xFFF57C00);
            dataSet1.setDrawCubic(true);
            dataSet1.setDrawValues(true);

            dataSet1.setValueTextSize(10f);
            dataSet1.setValueTextColor(0xFF212121);

            dataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(dataSet1);
        }
        if (ycs.length > 2) {
            List<Entry> values2 = new ArrayList<>();
            final int len2 = entity.y2Values.size();
            for (int i2 = 0; i2 < len2; i2++) {
                values2.add(new Entry(entity.y2Values.get(i2), i2));
            }
            LineDataSet dataSet2 = new LineDataSet(values2, ycs[1]);
            dataSet2.setColor(0xFF2196F3);
            dataSet2.setLineWidth(2.5f);
            dataSet2.setCircleColor(0xFF2196F3);
            dataSet2.setCircleSize(5f);
            dataSet2.setFillColor(0xFF2196F3);
            dataSet2.setDrawCubic(true);
            dataSet2.setDrawValues(true);

            dataSet2.setValueTextSize(10f);
            dataSet2.setValueTextColor(0xFF212121);

            dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(dataSet2);
        }

        return new LineData(entity.xValues, dataSets);
    }

    /**
     * Never returns null, which keeps the Float unboxing in the entry builders from failing.
     * Examples: "12.5" gives 12.5, while null, "" and "n/a" give 0.
     */
    private Float stringToFloat(String value) {
        Float f = 0f;
        if (TextUtils.isEmpty(value)) {
            f = 0f;
        } else {
            try {
                f = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                f = 0f;
            }
        }
        return f;
    }

    /**
     * Splits on a literal '|', escaped because split takes a regex. Null or empty text gives an
     * empty array. String.split drops trailing empty parts, so "A|B|" yields two parts, not three,
     * and that count decides how many series are read and drawn.
     */
    public String[] getYColumns() {
        return TextUtils.isEmpty(yColumns) ? new String[0] : yColumns.split("\\|");
    }

    /**
     * Builds combined data over the x labels and attaches line data when chatType equals LINE, bar
     * data otherwise. It then sets the description, disables touch, drag and zoom, and starts a
     * 1000 ms animation on both axes before handing over the data.
     */
    public void setupChart(CombinedChart chart) {
        CombinedData data = new CombinedData(xValues);

        if (TextUtils.equals(LINE, chatType)) {
            data.setData(createLineData(chart, this));
        } else if (TextUtils.equals(BAR, chatType)) {
            data.setData(createBarData(chart, this));
        } else {
            data.setData(createBarData(chart, this));
        }
        chart.setDescription(name);

        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        // 设置一开始的动画
        chart.animateXY(1000, 1000);

        // Runs after the builders have adjusted the axes; invalidate then requests a redraw with
        // the new data.
        chart.setData(data);

        chart.invalidate();
    }
}
