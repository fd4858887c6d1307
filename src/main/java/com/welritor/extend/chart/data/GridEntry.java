/*
 * Pairs a cell's raw value with its type and formatter, and turns it into a number through
 * DecimalDataFormat.toDecimal or into text through its DataFormat.
 */
package com.welritor.extend.chart.data;

import com.welritor.extend.chart.format.DataFormat;
import com.welritor.extend.chart.format.DecimalDataFormat;

import java.math.BigDecimal;

/**
 * One cell of a data set: its value, type and format. Its row is its place in the data set (the
 * x index given is that of the page it was read from).
 */
public class GridEntry<T> {

    public enum DataType {
        Text, Number, Date
    }

    private final T data;
    private final DataType dataType;
    private final DataFormat dataFormat;

    public GridEntry(T data, int xIndex, DataType dataType, DataFormat dataFormat) {
        this.data = data;
        this.dataType = dataType;
        this.dataFormat = dataFormat;
    }

    public T getData() {
        return data;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * The value as a number, or null when it is none.
     */
    public BigDecimal getDecimalValue() {
        // The conversion ignores dataType, so a Text cell holding "12.5" still yields 12.5, and
        // unparsable text yields null.
        return DecimalDataFormat.toDecimal(data);
    }

    public String getText() {
        // Without a format the raw toString is used; a null value gives empty text either way.
        return dataFormat != null ? dataFormat.format(data) : data == null ? "" : data.toString();
    }
}
