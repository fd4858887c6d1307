/*
 * Picks which columns a table's list rows show, from the ITEMFORMAT property or else from the
 * first visible columns, and forwards text styling to TextSpanHelper so callers use one entry
 * point.
 */
package com.welritor.erp.library.common;

import android.text.TextUtils;

import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines of columns shown for a table's rows, and the spans used to draw their values.
 */
public class TableFormatUtils {

    /**
     * The table's ITEMFORMAT, one line of columns per bracket group; empty when it has none.
     */
    public static List<String[]> getItemFormatList(RCPDataTable table) {
        // A null table or a missing ITEMFORMAT passes null on.
        String itemFormat = table != null && table.isExistExtendedPropertyKey("ITEMFORMAT") ? table.GetExtendedPropertity("ITEMFORMAT") : null;
        return DataFormatUtils.splitBracketRows(itemFormat);
    }

    /**
     * Default lines: the first two columns not HIDDEN "1", then the next three.
     */
    public static List<String[]> getVisibleColumns(RCPDataTable table) {
        List<String> visible = new ArrayList<String>();
        for (String column : table.ColumnNames) {
            // A column without a HIDDEN property counts as shown.
            String hidden = table.isExistColExtendedPropertityKey(column, "HIDDEN") ? table.GetColExtendedPropertity(column, "HIDDEN") : "0";
            if (!TextUtils.equals(hidden, "1")) {
                visible.add(column);
            }
        }
        List<String[]> lines = new ArrayList<String[]>();
        // With visible A, C, D, E, F, G the lines are [A, C] and [D, E, F], and G is left out; one
        // visible column gives the single line [A], and none gives an empty list.
        int first = Math.min(2, visible.size());
        if (first > 0) {
            lines.add(visible.subList(0, first).toArray(new String[0]));
        }
        if (visible.size() > 2) {
            lines.add(visible.subList(2, Math.min(5, visible.size())).toArray(new String[0]));
        }
        return lines;
    }

    public static CharSequence emptyCellText() {
        return TextSpanHelper.emptyPlaceholder();
    }

    public static CharSequence nullText(int color) {
        return TextSpanHelper.nullText(color);
    }

    public static CharSequence orNullText(CharSequence text, int color) {
        return TextSpanHelper.orPlaceholderColor(text, color);
    }

    public static CharSequence styledText(CharSequence text, int color) {
        // A null text is drawn as an empty string.
        return TextSpanHelper.colorText(text == null ? "" : text.toString(), color);
    }
}
