/*
 * Turns an RCPDataTable into chart GridData, and reads GridData back as label/value rows for
 * ReportItemAdapter. convertTable builds one GridDataSet per column. Its x values are the 1-based
 * row numbers, and every cell becomes a GridEntry that shares one DataFormat taken from the
 * column's DATAFORMAT property. Each set's summary type comes from its SUBTOTALEXPRESS property,
 * or defaults to SUN for numeric columns. buildDataSetInfo describes one data set, and
 * buildXValueRow lists every set's value at one x position; both return a Pair of a title and the
 * rows. parseAmountType and amountTypeToText map between the same five summary labels and
 * AmountType values.
 */
package com.welritor.erp.library.ui.report;

import android.text.TextUtils;
import android.util.Pair;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableColumns;
import com.welritor.extend.chart.data.GridData;
import com.welritor.extend.chart.data.GridDataSet;
import com.welritor.extend.chart.data.GridDataSet.AmountType;
import com.welritor.extend.chart.data.GridEntry;
import com.welritor.extend.chart.data.GridEntry.DataType;
import com.welritor.extend.chart.format.DataFormat;
import com.welritor.extend.chart.format.DateDataFormat;
import com.welritor.extend.chart.format.DecimalDataFormat;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;

public class ReportChartDataHelper {

    /**
     * 创建数据集信息
     *
     * @param index    数据集索引
     * @return 数据集信息
     */
    public static Pair<String, ArrayList<ReportItemAdapter.ReportInfoItem>> buildDataSetInfo(GridData gridData,
                                                                                             int index) {
        ArrayList<ReportItemAdapter.ReportInfoItem> result = new ArrayList<>();

        // The index must name an existing data set, because dataSet is used unconditionally,
        // including for the label at the end.
        GridDataSet dataSet = gridData.getDataSetByIndex(index);
        ArrayList<GridEntry> yVals = dataSet.getYVals();

        // With no entries, only the row-count row (value "0") is added, and the type and summary
        // rows are left out.
        final int size = yVals.size();
        if (size > 0) {
            // The type is read from the first entry alone; convertTable gives every entry of a
            // column the same DataType, so the first one stands for the whole set.
            DataType type = yVals.get(0).getDataType();
            String typeString = type == DataType.Date ? "日期"
                    : type == DataType.Number ? "数字" : "文本";
            result.add(new ReportItemAdapter.ReportInfoItem("类型", typeString));

            boolean hasAmount = dataSet.enableAmount();
            if (hasAmount) {
                AmountType amountType = dataSet.getAmountType();

                // For MAX and MIN summaries the separate max and min rows are skipped; every other
                // summary type, NONE included, shows both.
                if (amountType != AmountType.MAX && amountType != AmountType.MIN) {
                    String max = dataSet.formatValue(dataSet.getYMax());
                    String min = dataSet.formatValue(dataSet.getYMin());

                    result.add(new ReportItemAdapter.ReportInfoItem("最大值", max));
                    result.add(new ReportItemAdapter.ReportInfoItem("最小值", min));
                }

                // When the type is NONE, the text depends on whether the set carries a formula
                // (custom formula versus none).
                String amountTypeText = amountTypeToText(amountType, dataSet.hasFormula());
                result.add(new ReportItemAdapter.ReportInfoItem("汇总方式", amountTypeText));

                String amountValueText = dataSet.getAmountValueText();
                result.add(new ReportItemAdapter.ReportInfoItem("汇总值", amountValueText));
            }

        }

        // 当前列数据行数
        result.add(new ReportItemAdapter.ReportInfoItem("当前列数据行数", String.valueOf(size)));

        // 标题
        return new Pair<>(dataSet.getLabel(), result);
    }

    /**
     * 创建指定横坐标下所有数据集的数据
     */
    public static Pair<String, ArrayList<ReportItemAdapter.ReportInfoItem>> buildXValueRow(GridData data, int xIndex,
                                                                                           ArrayList<Integer>
                                                                                                   datasetIndicies) {
        ArrayList<ReportItemAdapter.ReportInfoItem> result = new ArrayList<ReportItemAdapter.ReportInfoItem>();

        // A null data yields an empty row list and a null title.
        if (data != null) {
            boolean hasSelect = false;
            // A null or empty selection means all data sets in index order. Otherwise the given
            // indices are used in the given order, and a repeated index repeats its row; for
            // example [2, 0] gives set 2's row, then set 0's.
            if (datasetIndicies != null && datasetIndicies.size() > 0) {
                hasSelect = true;
            }

            int size = hasSelect ? datasetIndicies.size() : data.getDataSetCount();
            for (int i = 0; i < size; i++) {
                int index = hasSelect ? datasetIndicies.get(i) : i;
                GridDataSet dataSet = data.getDataSetByIndex(index);

                String label = dataSet.getLabel();
                String value = dataSet.getYValForXIndex(xIndex);
                result.add(new ReportItemAdapter.ReportInfoItem(label, value));
            }
        }

        // The title is the x label at xIndex; for data from convertTable that is the row number,
        // so xIndex 0 gives "1".
        return new Pair<>(data == null ? null : data.getXVal(xIndex), result);
    }

    /**
     * 转换为图表表格数据
     *
     * @param table           表格数据
     * @param skipRowNumEntry 是否跳过行号字段
     * @return 图表表格数据
     */
    public static GridData convertTable(RCPDataTable table, boolean skipRowNumEntry) {
        // 生成行序号
        final int rowCount = table == null ? 0 : table.RowsCount();

        // X labels are 1-based row numbers; a table with 3 rows gives ["1", "2", "3"]. A null
        // table gives a GridData with no labels and no data sets.
        ArrayList<String> horizontalIndex = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            horizontalIndex.add(String.valueOf(i + 1));
        }

        // 生成数据
        ArrayList<GridDataSet> dataSets = new ArrayList<>();
        if (table != null) {
            for (String column : table.ColumnNames) {
                // Only an exact "ROWNUMBER" column name is skipped, and only when skipRowNumEntry
                // is true.
                if (skipRowNumEntry && TextUtils.equals(column, "ROWNUMBER")) {
                    continue;
                }

                ArrayList<GridEntry> entries = new ArrayList<>();
                String columnType = TableColumns.getColumnType(table, column);
                DataType dataType = parseDataType(columnType);

                // 如果字段有 DATAFORMAT 属性，从该属性得到格式，否则使用默认格式
                DataFormat dataFormat = createDataFormat(table, column, dataType);

                // The format is built once per column and shared by every entry of that column,
                // instead of once per cell as in createEntry.
                for (int i = 0; i < rowCount; i++) {
                    GridEntry entry = createEntryWithFormat(table, i, column, dataType, dataFormat);
                    entries.add(entry);
                }

                // With SUBTOTALEXPRESS present, its text decides the summary, so unknown text
                // gives NONE even for a number column. Without it, number columns get SUN and all
                // others get NONE.
                AmountType amountType = AmountType.NONE;
                if (table.isExistColExtendedPropertityKey(column, "SUBTOTALEXPRESS")) {
                    // 设置汇总
                    String type = table.GetColExtendedPropertity(column, "SUBTOTALEXPRESS");
                    amountType = parseAmountType(type);
                } else {
                    if (dataType == DataType.Number) {
                        amountType = AmountType.SUN;
                    }
                }

                String formula = null;
                // The formula text is passed on unchanged, and stays null when the column has no
                // CUSTOMEXPRESS property.
                if (table.isExistColExtendedPropertityKey(column, "CUSTOMEXPRESS")) {
                    formula = table.GetColExtendedPropertity(column, "CUSTOMEXPRESS");
                }

                // The column name becomes the data set's label, which buildDataSetInfo later
                // returns as the title.
                dataSets.add(new GridDataSet(entries, column, amountType, formula, dataFormat));
            }
        }

        return new GridData(horizontalIndex, dataSets);
    }

    /**
     * 解析汇总类型
     *
     * @param value 表示值
     * @return 汇总类型
     */
    public static AmountType parseAmountType(String value) {
        // Only exact matches of the five labels are recognised; null or any other text falls
        // through to NONE. These are the same labels amountTypeToText returns.
        if (TextUtils.equals(value, "笔数")) {
            return AmountType.COUNT;
        }

        if (TextUtils.equals(value, "平均值")) {
            return AmountType.AVG;
        }

        if (TextUtils.equals(value, "最大值")) {
            return AmountType.MAX;
        }

        if (TextUtils.equals(value, "最小值")) {
            return AmountType.MIN;
        }

        if (TextUtils.equals(value, "合计")) {
            return AmountType.SUN;
        }

        return AmountType.NONE;
    }

    /**
     * 创建实体
     *
     * @param table  RCPDataTable 数据
     * @param row    行号
     * @param column 字段名称
     * @param type   数据类型
     * @return 实体
     */
    public static GridEntry createEntry(RCPDataTable table, int row, String column, DataType type) {
        // 数字允许设置格式化
        DataFormat dataFormat = createDataFormat(table, column, type);
        // A new DataFormat is built on every call; for many cells of one column, convertTable
        // builds the format once and calls createEntryWithFormat directly.
        return createEntryWithFormat(table, row, column, type, dataFormat);
    }

    /**
     * 创建实体
     *
     * @param table      RCPDataTable 数据
     * @param row        行号
     * @param column     字段名称
     * @param type       数据类型
     * @param dataFormat 数据格式化
     * @return 实体
     */
    public static GridEntry createEntryWithFormat(RCPDataTable table, int row, String column, DataType type,
                                                  DataFormat dataFormat) {
        // The row number is stored in the entry as its x index, which matches the x labels
        // convertTable creates.
        Object value = CellFormatter.getTypedValue(table, row, column);
        return new GridEntry(value, row, type, dataFormat);
    }

    /**
     * 创建数据格式
     *
     * @param table  RCPDataTable 数据
     * @param column 字段名称
     * @param type   数据类型
     * @return 数据格式
     */
    public static DataFormat createDataFormat(RCPDataTable table, String column, DataType type) {
        String formatPattern = null;
        // Without a DATAFORMAT property the pattern stays null, and the chosen format class
        // receives null.
        if (TableColumns.hasExtendedProperty(table, column, "DATAFORMAT")) {
            formatPattern = TableColumns.getExtendedProperty(table, column, "DATAFORMAT");
        }

        // Number gets a decimal format, Date a date format, and every other type the plain
        // DataFormat.
        return type == DataType.Number ? new DecimalDataFormat(formatPattern) :
                type == DataType.Date ? new DateDataFormat(formatPattern) : new DataFormat(formatPattern);
    }

    /**
     * 汇总类型数值转文本
     *
     * @param type       汇总类型
     * @param hasFormula 是否自定义公式
     * @return 汇总类型表示文本
     */
    public static String amountTypeToText(AmountType type, boolean hasFormula) {
        if (type == AmountType.COUNT) {
            return "笔数";
        } else if (type == AmountType.AVG) {
            return "平均值";
        } else if (type == AmountType.MAX) {
            return "最大值";
        } else if (type == AmountType.MIN) {
            return "最小值";
        } else if (type == AmountType.SUN) {
            return "合计";
        }

        // Reached only when the type is none of the five summaries above, such as NONE.
        if (hasFormula) {
            return "自定义公式";
        } else {
            return "无";
        }
    }

    /**
     * 解析数据类型
     *
     * @param type 数据类型表示字符串
     * @return 数据类型
     */
    public static DataType parseDataType(String type) {
        // The type names Decimal and int give Number, DateTime gives Date, and any other name
        // gives Text.
        if (StringHelper.equals(type, "Decimal", "int")) {
            return DataType.Number;
        } else if (StringHelper.equals(type, "DateTime")) {
            return DataType.Date;
        }
        return DataType.Text;
    }
}
