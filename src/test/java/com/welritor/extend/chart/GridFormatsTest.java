/*
 * Checks how report grid columns turn raw string values into shown text. column builds one
 * GridDataSet from the given strings, making each a GridEntry that shares the column's DataFormat
 * and AmountType. getYValForXIndex gives a cell's shown text and getAmountValueText gives the
 * summary. Sums, averages, counts, null patterns and dates are each checked with worked values.
 */
package com.welritor.extend.chart;

import static org.junit.Assert.assertEquals;

import com.welritor.extend.chart.data.GridDataSet;
import com.welritor.extend.chart.data.GridEntry;
import com.welritor.extend.chart.format.DataFormat;
import com.welritor.extend.chart.format.DateDataFormat;
import com.welritor.extend.chart.format.DecimalDataFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Number and date columns of the report grid show their cells and summary through the column's
 * format.
 */
@RunWith(RobolectricTestRunner.class)
public class GridFormatsTest {

    private static GridDataSet<GridEntry<String>> column(GridEntry.DataType type, DataFormat format,
                                                         GridDataSet.AmountType amountType, String... values) {
        List<GridEntry<String>> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // The x index is the entry's position, which is what getYValForXIndex looks up.
            entries.add(new GridEntry<>(values[i], i, type, format));
        }
        return new GridDataSet<>(entries, "col", amountType, null, format);
    }

    @Test
    public void numberColumnFormatsCellsAndSumWithPattern() {
        GridDataSet<GridEntry<String>> amount = column(GridEntry.DataType.Number, new DecimalDataFormat("#,##0.00"),
                GridDataSet.AmountType.SUN, "1234.5", "20", "-3.455");
        assertEquals("1,234.50", amount.getYValForXIndex(0));
        assertEquals("20.00", amount.getYValForXIndex(1));
        assertEquals("-3.46", amount.getYValForXIndex(2));
        // 1234.5 + 20 - 3.455 = 1251.045, shown as 1,251.05 through the same pattern as the cells.
        assertEquals("1,251.05", amount.getAmountValueText());
    }

    @Test
    public void numberColumnAverageAndCountAndPlainNumbers() {
        DecimalDataFormat plain = new DecimalDataFormat(null);
        GridDataSet<GridEntry<String>> avg = column(GridEntry.DataType.Number, new DecimalDataFormat("0.0"),
                GridDataSet.AmountType.AVG, "1", "2", "2");
        // (1 + 2 + 2) / 3 = 1.666..., which the 0.0 pattern shows as 1.7.
        assertEquals("1.7", avg.getAmountValueText());
        GridDataSet<GridEntry<String>> count = column(GridEntry.DataType.Number, new DecimalDataFormat("0.00"),
                GridDataSet.AmountType.COUNT, "5", "6");
        // The count of 2 entries is shown as plain "2", not through the column's 0.00 pattern,
        // which would give "2.00".
        assertEquals("2", count.getAmountValueText());
        // With a null pattern the text comes back as given, trailing zeros kept, and non-numeric
        // text passes through unchanged.
        assertEquals("12.5000", plain.format("12.5000"));
        assertEquals("n/a", plain.format("n/a"));
    }

    @Test
    public void dateColumnFormatsDatesAndKeepsOtherText() {
        GridDataSet<GridEntry<String>> dates = column(GridEntry.DataType.Date, new DateDataFormat("yyyy/MM/dd"),
                GridDataSet.AmountType.NONE, "2017-03-05", "2017-12-31 23:59:59", "未填写");
        // Both a date-only and a date-time input are parsed to the pattern, while text that is not
        // a date is shown as is.
        assertEquals("2017/03/05", dates.getYValForXIndex(0));
        assertEquals("2017/12/31", dates.getYValForXIndex(1));
        assertEquals("未填写", dates.getYValForXIndex(2));
        assertEquals("03-05 08:30", new DateDataFormat("MM-dd HH:mm").format("2017-03-05 08:30:00"));
        // A null date pattern returns the input unchanged.
        assertEquals("2017-03-05", new DateDataFormat(null).format("2017-03-05"));
    }
}
