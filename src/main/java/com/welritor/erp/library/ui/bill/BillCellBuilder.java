/*
 * Turns a BillDataTable row and a list of column-name lines into display text for bill cards. The
 * build*Texts methods join the columns of two lines into at most two CharSequences, while the
 * collect* methods map the columns of a body line to caption/value pairs in column order. Header
 * variants emit captions wrapped in '#', and value variants emit cell values formatted by
 * BillDataTable.formatCell.
 */
package com.welritor.erp.library.ui.bill;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.erp.library.common.TableFormatUtils;
import com.welritor.erp.library.ui.UiUtils;
import com.welritor.erp.library.ui.bill.adapter.BillBriefAdapter.BillTableModel;
import com.welritor.erp.library.ui.input.BubbleSpanHelper;

import java.util.LinkedHashMap;
import java.util.List;

public class BillCellBuilder {
    /**
     * 单元格过滤接口（用于 buildHighlightedTexts）
     */
    public interface CellFilter {
        /**
         * Returns true when the keyword matches in the cell at this data row and column should be
         * highlighted.
         */
        boolean accept(int dataRow, String colName);
    }

    /**
     * Builds caption text for rows.get(0) and rows.get(1), wrapping each column caption as
     * "#caption#" and putting TableFormatUtils.emptyCellText() between columns. For example, a
     * first line of columns A and B titled Qty and Price gives "#Qty#", the separator, then
     * "#Price#". With fewer than two lines the unfilled result slot stays null.
     */
    public static CharSequence[] buildRowTexts(List<String[]> rows, BillDataTable table) {
        CharSequence[] result = new CharSequence[2];
        // The i <= 1 bound caps the output at the two slots of result, so any later lines are
        // ignored here.
        for (int i = 0; i < rows.size() && i <= 1; i++) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            boolean first = true;
            for (String colName : rows.get(i)) {
                if (!first) {
                    builder.append(TableFormatUtils.emptyCellText());
                }
                first = false;
                String title = table.getCaption(colName);
                builder.append(String.format("#%s#", title));
            }
            if (i < result.length) {
                result[i] = builder;
            }
        }
        return result;
    }

    /**
     * Follows the same walk as buildRowTexts but appends the formatted values of dataRow. On the
     * second line each value is prefixed with "TITLE:" from titleOf, while the first line shows
     * bare values.
     */
    public static CharSequence[] buildValueTexts(List<String[]> rows, BillDataTable table, int dataRow) {
        CharSequence[] result = new CharSequence[2];
        for (int i = 0; i < rows.size() && i <= 1; i++) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            boolean first = true;
            for (String colName : rows.get(i)) {
                if (!first) {
                    builder.append(TableFormatUtils.emptyCellText());
                }
                first = false;
                String value = table.formatCell(dataRow, colName);
                CharSequence s = TableFormatUtils.orNullText((CharSequence) value, 1610612736);
                if (i == 1) {
                    builder.append(titleOf(table, colName));
                }
                builder.append(s);
            }
            if (i < result.length) {
                result[i] = builder;
            }
        }
        return result;
    }

    /**
     * Works like buildValueTexts shifted one line down: rows.get(1) and rows.get(2) fill result[0]
     * and result[1], and the title prefix goes on rows.get(2). In cells the filter accepts, every
     * occurrence of keyWord is wrapped in braces before UiUtils.applyBraceHighlight; an empty
     * accepted value gets TableFormatUtils.nullText instead. With keyword "12" and value "A12-12",
     * the braced text is "A{12}-{12}".
     */
    public static CharSequence[] buildHighlightedTexts(List<String[]> rows, BillDataTable table, int dataRow, CharSequence keyWord, CellFilter filter) {
        CharSequence[] result = new CharSequence[2];
        for (int i = 1; i < rows.size() && i <= 2; i++) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            boolean first = true;
            for (String colName : rows.get(i)) {
                if (!first) {
                    builder.append(TableFormatUtils.emptyCellText());
                }
                first = false;
                String value = table.formatCell(dataRow, colName);
                CharSequence s = (filter != null && filter.accept(dataRow, colName)) ? (!TextUtils.isEmpty(value) ? UiUtils.applyBraceHighlight(value.replace(keyWord, "{" + keyWord + "}")) : TableFormatUtils.nullText(1610612736)) : TableFormatUtils.orNullText((CharSequence) value, 1610612736);
                if (i == 2) {
                    builder.append(titleOf(table, colName));
                }
                builder.append(s);
            }
            // i - 1 maps line indexes 1 and 2 onto result slots 0 and 1.
            if (i - 1 < result.length) {
                result[i - 1] = builder;
            }
        }
        return result;
    }

    /**
     * Uses only the TITLE property with no fallback to the column name, unlike getCaption, so an
     * untitled column gets no prefix at all rather than a bare ":". The column must exist in the
     * table.
     */
    private static CharSequence titleOf(BillDataTable table, String colName) {
        String t = table.getColumnPropertyByName(colName, "TITLE");
        return TextUtils.isEmpty(t) ? "" : TextUtils.concat(t, ":");
    }

    /**
     * Maps each header column found in the table to a pair of "#caption#" and an empty value.
     * Lookup uses the name returned by BubbleSpanHelper.stripTrailingHashes, but the map key stays
     * the raw entry. Columns missing from the table are skipped, and a null array gives an empty
     * map.
     */
    public static LinkedHashMap<String, Pair<CharSequence, CharSequence>> collectHeaderCells(String[] headerCols, BillDataTable table) {
        LinkedHashMap<String, Pair<CharSequence, CharSequence>> dataMap = new LinkedHashMap<>();
        if (headerCols != null) {
            for (String colName : headerCols) {
                String name = BubbleSpanHelper.stripTrailingHashes(colName);
                if (table.hasColumn(name)) {
                    String title = table.getCaption(name);
                    dataMap.put(colName, new Pair<CharSequence, CharSequence>(String.format("#%s#", title), ""));
                }
            }
        }
        return dataMap;
    }

    /**
     * Works like collectHeaderCells but pairs the plain caption with the cell formatted for
     * dataRow.
     */
    public static LinkedHashMap<String, Pair<CharSequence, CharSequence>> collectValueCells(String[] bodyCols, BillDataTable table, int dataRow) {
        LinkedHashMap<String, Pair<CharSequence, CharSequence>> dataMap = new LinkedHashMap<>();
        if (bodyCols != null) {
            for (String colName : bodyCols) {
                String name = BubbleSpanHelper.stripTrailingHashes(colName);
                if (table.hasColumn(name)) {
                    final String title = table.getCaption(name);
                    String value = table.formatCell(dataRow, name);
                    dataMap.put(colName, new Pair<CharSequence, CharSequence>(title, value));
                }
            }
        }
        return dataMap;
    }

    /**
     * Variant over BillTableModel that keeps a column only when provider.isCellValid accepts the
     * row and name.
     */
    public static LinkedHashMap<String, Pair<CharSequence, CharSequence>> collectFilteredCells(String[] bodyCols, BillTableModel provider, int dataRow) {
        LinkedHashMap<String, Pair<CharSequence, CharSequence>> dataMap = new LinkedHashMap<>();
        if (bodyCols != null) {
            for (String colName : bodyCols) {
                String name = BubbleSpanHelper.stripTrailingHashes(colName);
                if (provider.isCellValid(dataRow, name)) {
                    final String title = provider.getCaption(name);
                    String value = provider.formatCell(dataRow, name);
                    dataMap.put(colName, new Pair<CharSequence, CharSequence>(title, value));
                }
            }
        }
        return dataMap;
    }
}
