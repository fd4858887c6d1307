/*
 * Static helpers that turn column metadata of bill tables into editable rows and convert card
 * input back into cell values. createContentAddTable and formatTitleAddTable fill a new row column
 * by column from the SEQUENCE, DEFAULTVALUE and DEFAULTVALUE_INIT extended properties through
 * getDefaultValue. The child-table variant also pulls values from an INodeQuoteObserver, using the
 * table's RELATIONFIELDS property and the RELATION and AIMFIELD columns of a linked table.
 * createContentUpdateTable instead copies one existing row into a single-row table. Date text is
 * always parsed with the yyyy-MM-dd pattern.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.text.TextUtils;
import android.util.Pair;

import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.TextHelper;
import com.welritor.erp.library.utils.DataFormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BillEditHelper {

    /**
     * 将卡片输入值转换为数据表单元格值
     */
    public static Object cardValueToDataTableCellValue(String optType, String val) throws ParseException {
        // Types other than DateTime and Boolean return the text unchanged, including null.
        Object rs = val;
        if (TextUtils.equals("DateTime", optType)) {
            if (TextUtils.isEmpty(val)) {
                val = null;
                rs = null;
            } else {
                // A non-empty value that does not match yyyy-MM-dd throws ParseException to the
                // caller, whereas getDefaultValue swallows the same failure.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format.parse(val);
                rs = date;
            }
        } else if (TextUtils.equals("Boolean", optType)) {
            // Only the exact text "1" gives true; "0", "true", empty text and null all give false.
            rs = TextUtils.equals(val, "1");
        }

        return rs;
    }

    /**
     * 生成只含一行默认值新行的单据子表
     */
    public static RCPDataTable createContentAddTable(RCPDataTable refTable, RCPDataTable linkTable, INodeQuoteObserver quoteObserver) {
        // This reads RELATIONFIELDS through quoteObserver without a null check, so the observer
        // must be non-null whenever that property is set.
        HashMap<String, String> relationValues = formatTableRelationFieldsValue(refTable, quoteObserver);
        HashMap<String, Object> coneValues = null;
        // Copy-above values exist only when a linked table is given; without one, [COPYABOVE]
        // columns fall back to DEFAULTVALUE_INIT.
        if (linkTable != null) {
            coneValues = createFieldConnMap(refTable.TableName, linkTable, quoteObserver);
        }
        RCPDataTable refreshedTable = refTable.cloneNoRow();
        RCPDataRow row = refreshedTable.newRow();
        for (String columnName : refreshedTable.ColumnNames) {
            // Sequence numbers continue from refTable's existing row count, so 3 rows give 4, and
            // relation values never override them.
            if (refreshedTable.isExistColExtendedPropertityKey(columnName, "SEQUENCE") && refreshedTable.GetColExtendedPropertity(columnName, "SEQUENCE").equals("1")) {
                row.setCellValue(columnName, refTable.GetDataRows().size() + 1);
            } else {
                if (refreshedTable.isExistColExtendedPropertityKey(columnName, "DEFAULTVALUE")) {
                    if (coneValues != null && TextHelper.equalsIgnoreCase(refreshedTable.GetColExtendedPropertity(columnName, "DEFAULTVALUE"), "[COPYABOVE]")) {
                        // A column that is missing from coneValues gets null here.
                        row.setCellValue(columnName, coneValues.get(columnName));
                    } else {
                        row.setCellValue(columnName, BillEditHelper.getDefaultValue(refreshedTable.GetDataType(columnName), refreshedTable.GetColExtendedPropertity(columnName, "DEFAULTVALUE_INIT")));
                    }
                } else {
                    row.setCellValue(columnName, BillEditHelper.getDefaultValue(refreshedTable.GetDataType(columnName), null));
                }

                // Relation values are applied last, so they override any default or copied value.
                // Their keys are upper-cased, so only upper-case column names match.
                if (relationValues != null && relationValues.containsKey(columnName)) {
                    row.setCellValue(columnName, relationValues.get(columnName));
                }
            }
        }
        return refreshedTable;
    }

    /**
     * 复制指定行生成单据子表
     */
    public static RCPDataTable createContentUpdateTable(RCPDataTable refTable, int rowIndex) {
        // rowIndex must be a valid index into refTable's rows. Cells are copied by column
        // position, so the clone has to keep refTable's column order.
        RCPDataTable refreshedTable = refTable.cloneNoRow();
        int colCount = refTable.ColumnsCount();

        RCPDataRow newRow = refreshedTable.newRow();
        RCPDataRow oldRow = refTable.GetDataRows().get(rowIndex);
        for (int i = 0; i < colCount; i++) {
            newRow.setCellValue(i, oldRow.getCellValue(i));
        }
        return refreshedTable;
    }

    /**
     * Collects values for [COPYABOVE] columns. Each aimTable column whose RELATION is 替换 names a
     * target in AIMFIELD written as table.field; when the table part matches tabName ignoring
     * case, the field part maps to that column's context value. For example, AIMFIELD DETAIL.PRICE
     * on column P with tabName detail yields PRICE mapped to the observer's value for P.
     */
    public static HashMap<String, Object> createFieldConnMap(String tabName, RCPDataTable aimTable, INodeQuoteObserver quoteObserver) {
        HashMap<String, Object> coneValues = new HashMap<>();
        int count = aimTable.ColumnsCount();
        for (int index = 0; index < count; index++) {
            String attr = aimTable.GetColExtendedPropertity(index, "RELATION");
            if (!TextHelper.isEmpty(attr) && TextHelper.equals(attr, "替换")) {
                String aimAttr = aimTable.GetColExtendedPropertity(index, "AIMFIELD");
                // Columns that carry this RELATION must also have AIMFIELD set. Targets without a
                // dot are skipped.
                if (aimAttr.contains(".")) {
                    String[] arrays = aimAttr.split("\\.");
                    if (TextHelper.equalsIgnoreCase(tabName, arrays[0]) && quoteObserver != null) {
                        coneValues.put(arrays[1], quoteObserver.getContextQuoteColumnValue(aimTable.TableName, aimTable.GetColumnName(index)));
                    }
                }
            }
        }
        return coneValues;
    }

    /**
     * Maps each RELATIONFIELDS entry whose source table is refTable itself to that column's
     * context value, using the key as parsed; a null observer yields an empty map. Unlike
     * formatTableRelationFieldsValue, neither the key nor the column name is upper-cased.
     */
    public static HashMap<String, Object> createRelationFields(RCPDataTable refTable, INodeQuoteObserver quoteObserver) {

        String relationQuates = refTable.GetExtendedPropertity("RELATIONFIELDS");

        HashMap<String, Pair<String, String>> fieldsQuote = formatRealtionFieldQuote(relationQuates);

        HashMap<String, Object> relationQuate = new HashMap<>();
        String tabName = refTable.TableName;
        for (Map.Entry<String, Pair<String, String>> entry : fieldsQuote.entrySet()) {
            Pair<String, String> quoteValue = entry.getValue();
            if (TextHelper.equalsIgnoreCase(quoteValue.first, tabName) && quoteObserver != null) {
                Object val = quoteObserver.getContextQuoteColumnValue(tabName, quoteValue.second);
                relationQuate.put(entry.getKey(), val);
            }
        }

        return relationQuate;
    }

    /**
     * Null input becomes "0" for INT, DECIMAL and BIT fields and an empty string otherwise; a
     * non-null value, even an empty one, is returned as is.
     */
    public static String formatNodeItemValueForNull(CardInputItem inputItem) {
        String val = inputItem.getValue();

        if (val == null) {
            if (TextUtils.equals(inputItem.FieldDataType, "INT") || TextUtils.equals(inputItem.FieldDataType, "DECIMAL")) {
                val = "0";
            } else if (TextUtils.equals(inputItem.FieldDataType, "BIT")) {
                val = "0";
            } else {
                val = "";
            }

        }
        return val;
    }

    /**
     * Turns each parsed RELATIONFIELDS value into a (table, column) pair. Values that do not split
     * into exactly two parts on '.', such as A.B.C, are dropped.
     */
    private static HashMap<String, Pair<String, String>> formatRealtionFieldQuote(String relationQuote) {
        HashMap<String, Pair<String, String>> relationFields = new HashMap<>();
        if (!TextHelper.isEmpty(relationQuote)) {
            HashMap<String, String> brquates = DataFormatUtils.parseBracketMap(relationQuote, ",");
            for (String key : brquates.keySet()) {
                String quates = brquates.get(key);
                String[] arrays = quates.split("\\.");
                if (arrays.length == 2) {
                    relationFields.put(key, new Pair<>(arrays[0], arrays[1]));
                }

            }
        }
        return relationFields;
    }

    private static HashMap<String, String> formatTableRelationFieldsValue(RCPDataTable refTable, INodeQuoteObserver quoteObserver) {

        HashMap<String, String> fileValues = new HashMap<>();

        String relationFieldQuates = refTable.GetExtendedPropertity("RELATIONFIELDS");
        if (!TextUtils.isEmpty(relationFieldQuates)) {
            ArrayList<String> bracketFields = DataFormatUtils.extractBracketValues(relationFieldQuates);
            for (String quate : bracketFields) {
                // Each entry must have the form target,table.column. For example, qty,Head.Qty
                // stores under key QTY the observer's value for table Head, column QTY. Entries of
                // any other shape are skipped.
                String[] items = quate.split(",");
                if (items != null && items.length == 2) {
                    String[] quates = items[1].split("\\.");
                    if (quates != null && quates.length == 2) {
                        String valueObject = quoteObserver.getContextQuoteColumnValue(quates[0], quates[1].toUpperCase());
                        fileValues.put(items[0].toUpperCase(), valueObject);
                    }
                }
            }
        }

        return fileValues;
    }

    /**
     * Adds a default row to refTable itself rather than to a clone. It applies the same SEQUENCE
     * and DEFAULTVALUE rules as createContentAddTable, but with no copy-above or relation values.
     */
    public static void formatTitleAddTable(RCPDataTable refTable) {
        RCPDataRow row = refTable.newRow();
        for (String columnName : refTable.ColumnNames) {
            if (refTable.isExistColExtendedPropertityKey(columnName, "SEQUENCE") && refTable.GetColExtendedPropertity(columnName, "SEQUENCE").equals("1")) {
                row.setCellValue(columnName, refTable.GetDataRows().size() + 1);
            } else {
                if (refTable.isExistColExtendedPropertityKey(columnName, "DEFAULTVALUE")) {
                    row.setCellValue(columnName, BillEditHelper.getDefaultValue(refTable.GetDataType(columnName), refTable.GetColExtendedPropertity(columnName, "DEFAULTVALUE_INIT")));
                } else {
                    row.setCellValue(columnName, BillEditHelper.getDefaultValue(refTable.GetDataType(columnName), null));
                }
            }
        }
    }

    /**
     * NEWID(), in any letter case, yields a fresh random UUID string whatever the column type.
     * Otherwise empty defaults become typed zero values, and non-empty ones stay as their text,
     * except for DateTime.
     */
    public static final Object getDefaultValue(String fieldType, String fieldDefaultValue) {
        Object result = fieldDefaultValue;
        if (!TextUtils.isEmpty(fieldDefaultValue) && fieldDefaultValue.equalsIgnoreCase("NEWID()")) {
            UUID uuid = UUID.randomUUID();
            String myRandom = uuid.toString();
            result = myRandom;
        } else if (TextHelper.equals(fieldType, "DateTime")) {
            if (TextHelper.isEmpty(fieldDefaultValue)) {
                fieldDefaultValue = null;
                result = null;
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // result starts as null so that an unparseable date gives null instead of the raw
                // text.
                result = null;
                try {
                    Date date = format.parse(fieldDefaultValue);
                    result = date;
                } catch (ParseException e) {
                    fieldDefaultValue = null;
                }
            }
        } else if (TextHelper.equalsAny(fieldType, new String[]{"Decimal", "int"})) {
            // An empty numeric default becomes Integer 0, even for Decimal; a non-empty default
            // stays a String.
            if (TextHelper.isEmpty(fieldDefaultValue)) {
                result = 0;
            }
        } else if (TextHelper.equals(fieldType, "Int16")) {
            if (TextHelper.isEmpty(fieldDefaultValue)) {
                result = 0;
            }
        } else if (TextHelper.equals(fieldType, "Boolean")) {
            // A non-empty Boolean default such as "1" is returned as the String, not converted to
            // true.
            if (TextHelper.isEmpty(fieldDefaultValue)) {
                result = false;
            }
        }
        return result;
    }
}
