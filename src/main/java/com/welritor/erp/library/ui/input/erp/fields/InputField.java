/*
 * Describes one input field read from a row of an RCP data table. The constructor pulls the key,
 * name, default, data-select type and combo string from named columns and derives a numeric type
 * code. The getters expose the key, name and enabled state through SelectionOption. Subclasses
 * call this constructor and may overwrite type afterwards.
 */
package com.welritor.erp.library.ui.input.erp.fields;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.ui.input.erp.SelectionOption;

public class InputField implements SelectionOption {
    /**
     * Both fields are final, so each constructor branch assigns them; they are null when no valid
     * row was given.
     */
    public final String dataSelectType;
    public final String comboString;
    public int type;
    public String key;
    public CharSequence name;
    public String defaultValue;
    public boolean enabled = true;

    public InputField(RCPDataTable dataTable, int rowIndex) {
        // A null table or a row outside 0..RowsCount()-1 skips all reads, leaving key, name and
        // defaultValue null and type 0.
        if (dataTable != null && rowIndex >= 0 && rowIndex < dataTable.RowsCount()) {
            key = CellFormatter.getCellString(dataTable, rowIndex, "FTEXT");
            name = CellFormatter.getCellString(dataTable, rowIndex, "NAME");
            defaultValue = CellFormatter.getCellString(dataTable, rowIndex, "FDEFAULT");
            dataSelectType = CellFormatter.getCellString(dataTable, rowIndex, "DATASELECTTYPE");
            comboString = CellFormatter.getCellString(dataTable, rowIndex, "COMBOSTRING");
            String fieldType = CellFormatter.getCellString(dataTable, rowIndex, "FIELDTYPE");

            // page type code: from FIELDTYPE first, then from the data select or combo configuration
            if (TextUtils.equals("1", fieldType)) {
                // Example: FIELDTYPE "3" gives 102 even when DATASELECTTYPE is set; with FIELDTYPE
                // empty, a non-empty DATASELECTTYPE gives 100 and a lone COMBOSTRING gives 105.
                type = 108;
            } else if (TextUtils.equals("3", fieldType)) {
                type = 102;
            } else if (TextUtils.equals("2", fieldType)) {
                type = 104;
            } else if (TextUtils.equals("4", fieldType)) {
                type = 109;
            } else if (!TextUtils.isEmpty(dataSelectType)) {
                type = 100;
            } else if (!TextUtils.isEmpty(comboString)) {
                type = 105;
            } else {
                type = 103;
            }
        } else {
            dataSelectType = null;
            comboString = null;
        }
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public boolean isEnable() {
        return enabled;
    }
}
