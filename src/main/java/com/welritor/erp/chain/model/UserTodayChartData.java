/*
 * Turns a JSON array of chart definitions into chart data and header entries for CombinedChart
 * views. bindData parses each element into a ChartData keyed by its array index and colours it
 * from a five-entry palette by position. It also builds a matching header entity that carries the
 * summary value and its tag. setupChart and setupChartHeader then render the entry at a given
 * position, so bindData has to run before either of them.
 */
package com.welritor.erp.chain.model;

import android.text.TextUtils;
import android.util.SparseArray;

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
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.erp.chain.ui.cells.ChartHeaderCell;
import com.welritor.erp.library.ui.UiUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserTodayChartData {

	private final List<ChartMenuSimpleEntity> chartHeaders = new ArrayList<>();
	private final SparseArray<ChartData> chartDataList = new SparseArray<>();

	/**
	 * Colours as signed ARGB ints; getChartColor cycles through them by position.
	 */
	private static final int[] MenuColors = {-16540699, -291840, -16085240, -10603087, -19712};

	/**
	 * Positions wrap modulo 5, for example 7 gives index 2. A negative position is used unchanged
	 * and throws.
	 */
	public static int getChartColor(int position) {
		position = position < 5 ? position : position % 5;
		int primaryColor = MenuColors[position];
		int borderColor = UiUtils.makeDarkColor(MenuColors[position]);
		return primaryColor;
	}

	/**
	 * chartDataList is cleared before parsing. If readTree throws IOException on malformed JSON,
	 * the charts are gone but chartHeaders still holds the previous headers.
	 */
	public void bindData(String data) throws IOException {
		chartDataList.clear();
		JsonNode rootNode = JacksonMapper.getInstance().readTree(data);
		int size = rootNode.size();
		for (int i = 0; i < size; i++) {
			JsonNode jsonNode = rootNode.get(i);
			ChartData chartData = new ChartData(jsonNode, getChartColor(i));
			chartDataList.put(i, chartData);
		}

		chartHeaders.clear();
		// Keys are 0 to n-1, inserted in order, so keyAt(i) and valueAt(i) line up with i and each
		// header gets the same colour as its chart.
		size = chartDataList.size();
		for (int i = 0; i < size; i++) {
			ChartData valueAt = chartDataList.valueAt(i);
			ChartMenuSimpleEntity entity = new ChartMenuSimpleEntity(chartDataList.keyAt(i), valueAt.name,
					valueAt.getSumValue(), valueAt.getTag());
			entity.setPrimaryColor(getChartColor(i));
			chartHeaders.add(entity);
		}
	}

	public int getCount() {
		return chartDataList.size();
	}

	public boolean isEmpty() {
		return chartDataList.size() <= 0;
	}

	/**
	 * Also sets the chart's shared axes: x at the bottom with grid lines, left axis not forced to
	 * zero with 5 labels, right axis hidden. Each y value becomes an Entry at x index i, matching
	 * xCols.
	 */
	private LineData createLineData(CombinedChart mLineChart, ChartData data) {
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = mLineChart.getAxisLeft();
		leftAxis.setStartAtZero(false);
		leftAxis.setLabelCount(5, false);

		YAxis rightAxis = mLineChart.getAxisRight();
		rightAxis.setEnabled(false);

		List<Entry> entries = new ArrayList<>();
		int size = data.yValues.size();
		for (int i = 0; i < size; i++) {
			Float yValue = data.yValues.get(i);
			entries.add(new Entry(yValue, i));
		}
		LineDataSet lineDataSet = new LineDataSet(entries, data.yColName);
		lineDataSet.setColor(data.primaryColor);
		lineDataSet.setLineWidth(2.5f);
		lineDataSet.setCircleColor(data.primaryColor);
		lineDataSet.setCircleSize(5f);
		lineDataSet.setFillColor(data.primaryColor);
		lineDataSet.setDrawCubic(true);
		lineDataSet.setDrawValues(true);
		lineDataSet.setValueTextSize(10f);
		lineDataSet.setValueTextColor(0xFF212121);
		lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

		return new LineData(data.xCols, lineDataSet);
	}

	/**
	 * Same axis setup as the line variant but without x grid lines; each y value becomes a
	 * BarEntry at index i.
	 */
	private BarData createBarData(CombinedChart mLineChart, ChartData data) {
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = mLineChart.getAxisLeft();
		leftAxis.setStartAtZero(false);
		leftAxis.setLabelCount(5, false);

		YAxis rightAxis = mLineChart.getAxisRight();
		rightAxis.setEnabled(false);

		List<BarEntry> entries = new ArrayList<>();
		int size = data.yValues.size();
		for (int i = 0; i < size; i++) {
			Float yValue = data.yValues.get(i);
			entries.add(new BarEntry(yValue, i));
		}
		BarDataSet barDataSet = new BarDataSet(entries, data.yColName);
		barDataSet.setColor(data.primaryColor);
		barDataSet.setValueTextColor(data.primaryColor);
		barDataSet.setDrawValues(true);
		barDataSet.setValueTextSize(10f);
		barDataSet.setValueTextColor(0xFF212121);
		barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

		return new BarData(data.xCols, barDataSet);
	}

	/**
	 * SparseArray.get returns null for an unknown position, which then throws here. A chatType of
	 * 0 adds line data and 1 adds bar data; any other value leaves the combined data with no data
	 * set. Touch, drag and zoom are disabled, and the chart animates both axes over 1000 ms before
	 * invalidate redraws it.
	 */
	public void setupChart(final CombinedChart mLineChart, int position) {
		ChartData data = chartDataList.get(position);

		CombinedData combinedData = new CombinedData(data.xCols);
		if (data.chatType == 0) {
			combinedData.setData(createLineData(mLineChart, data));
		} else if (data.chatType == 1) {
			combinedData.setData(createBarData(mLineChart, data));
		}

		mLineChart.setDescription(data.name);
		mLineChart.setTouchEnabled(false);
		mLineChart.setDragEnabled(false);
		mLineChart.setPinchZoom(false);
		mLineChart.setDoubleTapToZoomEnabled(false);
		mLineChart.animateXY(1000, 1000);
		mLineChart.setData(combinedData);
		mLineChart.invalidate();
	}

	/**
	 * The text is the chart name, then the tag, separated by a space, shown with the summary value
	 * and the chart's colour; an out-of-range position throws.
	 */
	public void setupChartHeader(ChartHeaderCell headerCell, int position) {
		ChartMenuSimpleEntity entity = chartHeaders.get(position);
		headerCell.setTextAndValue(String.format("%s %s", entity.name, entity.desc), entity.value,
				entity.getPrimaryColor());
	}

	public static class ChartData {
		public final String id;
		public final String name;
		private final int sumType;
		public final int chatType;
		public int primaryColor;
		public final String yColName;
		public final List<String> xCols = new ArrayList<>();
		public final List<Float> yValues = new ArrayList<>();
		private float sumValue;

		/**
		 * A missing key throws NullPointerException. xCols and yValues are filled in parallel, so
		 * they have the same length. sumValue is computed once here, so later edits to yValues
		 * don't change it.
		 */
		public ChartData(JsonNode rootNode, int primaryColor) {
			this.primaryColor = primaryColor;
			id = rootNode.get("GUID").asText();
			name = rootNode.get("NAME").asText();
			sumType = rootNode.get("SUMTYPE").asInt();
			chatType = rootNode.get("CHARTTYPE").asInt();
			JsonNode dataNode = rootNode.get("DATA");
			yColName = name;
			xCols.clear();
			yValues.clear();

			int dataCount = dataNode.size();
			for (int i = 0; i < dataCount; i++) {
				JsonNode child = dataNode.get(i);
				xCols.add(child.get("XCOL").asText());
				yValues.add(stringToFloat(child.get("YVALUE").asText()));
			}
			sumValue = createSumValue();
		}

		/**
		 * Null, empty or unparsable text gives 0; for example "abc" gives 0 and "3.5" gives 3.5.
		 */
		private Float stringToFloat(String data) {
			float result = 0f;
			if (TextUtils.isEmpty(data)) {
				return result;
			}
			try {
				result = Float.parseFloat(data);
			} catch (NumberFormatException ex) {
				// unparsable values count as 0
			}
			return result;
		}

		/**
		 * sumType 0 is the total, 1 and 3 the last value, 2 the mean, 4 the maximum, 5 the
		 * minimum, 6 growth and any other value the total. With no values, 1, 3, 4 and 5 give 0 and
		 * 2 gives NaN. Growth is a ratio: 50 then 75 gives 0.5. A first value of 0 gives 100, and
		 * fewer than two points give 0.
		 */
		public float createSumValue() {
			float val = 0f;
			if (yValues.isEmpty() && sumType != 2) {
				return val;
			}
			if (sumType == 0) {//合计
				for (float v : yValues) {
					val += v;
				}
			} else if (sumType == 1) {//最新
				val = yValues.get(yValues.size() - 1);
			} else if (sumType == 2) {//平均值
				for (float v : yValues) {
					val += v;
				}
				val = val / yValues.size();
			} else if (sumType == 3) {//最新
				val = yValues.get(yValues.size() - 1);
			} else if (sumType == 4) {//最大值
				val = Collections.max(yValues);
			} else if (sumType == 5) {//最小值
				val = Collections.min(yValues);
			} else if (sumType == 6) {//增长
				if (yValues.size() >= 2) {
					final float begin = yValues.get(0);
					final float end = yValues.get(yValues.size() - 1);
					val = begin == 0f ? 100f : (end - begin) / begin;
				}
			} else {
				for (float v : yValues) {
					val += v;
				}
			}
			return val;
		}

		/**
		 * Growth is checked first, so it never shows K: 0.5 becomes "50%". Type 3 truncates, so
		 * 7.9 gives "7". Other values above 1000 are truncated to thousands, so 2999 gives "2K".
		 * The ".##" pattern drops the leading zero, so 0.25 gives ".25", and 50.0 gives "50".
		 */
		public String getSumValue() {
			if (sumType == 6) {//增长
				return String.format("%s%%", new DecimalFormat(".##").format(sumValue * 100));
			} else if (sumType == 3) {
				return String.valueOf(((int) sumValue));
			} else if (sumValue > 1000) {
				return String.format("%dK", (int) (sumValue / 1000));
			}
			return new DecimalFormat(".##").format(sumValue);
		}

		/**
		 * Any sumType outside 0 to 6 gets an empty tag, although createSumValue still totals it.
		 */
		public String getTag() {
			if (sumType == 0) {//合计
				return "(合计)";
			} else if (sumType == 1) {//最新
				return "(最新)";
			} else if (sumType == 2) {//平均值
				return "(平均值)";
			} else if (sumType == 3) {//最新值
				return "(最新)";
			} else if (sumType == 4) {//最大值
				return "(最大值)";
			} else if (sumType == 5) {//最小值
				return "(最小值)";
			} else if (sumType == 6) {//增长
				return "(增长)";
			}
			return "";
		}
	}
}
