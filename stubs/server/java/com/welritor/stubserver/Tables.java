// Server replacement: builds the RCP tables the ERP operations answer with, from query rows.
package com.welritor.stubserver;

import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataTable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Tables {
    /**
     * A column: name, data type ("String", "Decimal", "DateTime") and caption (TITLE); a null
     * caption hides the column.
     */
    static String[] col(String name, String type, String title) {
        return new String[]{name, type, title};
    }

    /**
     * A table of the given columns holding the rows (looked up by column name; missing values are
     * null); every row is unchanged (state 2).
     */
    static RCPDataTable table(String name, List<Map<String, Object>> rows, String[]... columns) {
        RCPDataTable table = new RCPDataTable(name);
        for (String[] column : columns) {
            HashMap<String, String> props = new HashMap<>();
            props.put("HIDDEN", column[2] == null ? "1" : "0");
            if (column[2] != null) {
                props.put("TITLE", column[2]);
            }
            table.AddColumn(column[0], column[1], props);
        }
        for (Map<String, Object> values : rows) {
            RCPDataRow row = table.newRow();
            for (String[] column : columns) {
                row.setCellValue(column[0], cell(values.get(column[0])));
            }
            row.state = 2;
        }
        return table;
    }

    /**
     * A value as the RCP format carries it: dates as Date, anything else as text.
     */
    static Object cell(Object value) {
        if (value == null || value instanceof Date) {
            return value == null ? null : new Date(((Date) value).getTime());
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    /**
     * The text of a cell of an RCP row the app sent, or null.
     */
    static String text(RCPDataRow row, String column) {
        Object value = row.getCellValue(column);
        return value == null ? null : value.toString();
    }
}
