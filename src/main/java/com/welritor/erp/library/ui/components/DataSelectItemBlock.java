/*
 * Decides which table columns a select row shows as titles and subtitles, and which columns feed
 * its tag bubbles. create reads that layout from the table, and createBubbleValues then turns the
 * hash columns of one row into the map DataSelectBubble renders.
 */
package com.welritor.erp.library.ui.components;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableLayoutParser;
import com.welritor.erp.library.ui.TitleSubTitleItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class DataSelectItemBlock extends TitleSubTitleItems {
    private final List<String> hashColumns = new ArrayList<>();

    public DataSelectItemBlock(List<String> titles, List<String> subTitles, List<String> hashColumns) {
        super(titles, subTitles);
        if (hashColumns != null && hashColumns.size() > 0) {
            this.hashColumns.addAll(hashColumns);
        }
    }

    public static DataSelectItemBlock create(RCPDataTable dataTable) {
        List<String> beforeInfo;
        List<String> spanInfo;
        String itemFormat = dataTable != null && dataTable.isExistExtendedPropertyKey("ITEMFORMAT") ? dataTable.GetExtendedPropertity("ITEMFORMAT") : null;
        // An ITEMFORMAT starting with "[" is uppercased and split into bracket groups. The first
        // group's comma list gives the titles and the second gives the subtitles. Fewer than two
        // groups throws.
        if (itemFormat != null && itemFormat.startsWith("[")) {
            itemFormat = itemFormat.toUpperCase();
            ArrayList<String> formatArray = TableLayoutParser.parseBracketGroups(itemFormat);
            if ((formatArray == null ? 0 : formatArray.size()) < 2) {
                throw new ArrayIndexOutOfBoundsException("数据现显示块配置错误");
            }
            beforeInfo = Arrays.asList(formatArray.get(0).split(","));
            spanInfo = Arrays.asList(formatArray.get(1).split(","));
        } else {
            beforeInfo = new ArrayList<>();
            spanInfo = new ArrayList<>();
            int beforePos = 0;
            for (String column : dataTable.ColumnNames) {
                // Without a format, only a HIDDEN value of exactly "1" hides a column. The first
                // two shown columns become titles, the next three become subtitles, and the rest
                // are ignored. For example, columns A, hidden B, C, D, E, F, G give titles A and C
                // and subtitles D, E and F.
                String hidden = dataTable.isExistColExtendedPropertityKey(column, "HIDDEN") ? dataTable.GetColExtendedPropertity(column, "HIDDEN") : "0";
                if (!TextUtils.equals(hidden, "1")) {
                    if (beforePos == 0 || beforePos == 1) {
                        beforeInfo.add(column);
                        beforePos += 1;
                    } else if (beforePos == 2 || beforePos == 3 || beforePos == 4) {
                        spanInfo.add(column);
                        beforePos += 1;
                    } else {
                        break;
                    }
                }
            }
        }

        List<String> hash = new ArrayList<>();
        // Hash columns are taken from all columns, hidden or not, in table order.
        for (String col : dataTable.ColumnNames) {
            if (col.endsWith("#")) {
                hash.add(col);
            }
        }
        return new DataSelectItemBlock(beforeInfo, spanInfo, hash);
    }

    public LinkedHashMap<String, String> createBubbleValues(RCPDataTable dataTable, int index) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (String column : hashColumns) {
            String value = CellFormatter.getDisplayValue(dataTable, index, column);
            // Keys keep their trailing hashes, since DataSelectBubble uses them to pick the bubble
            // colors.
            values.put(column, value);
        }
        return values;
    }
}
