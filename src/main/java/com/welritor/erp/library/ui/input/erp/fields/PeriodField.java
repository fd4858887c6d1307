/*
 * Period picker field built without a data row and given a fixed type code; it offers eleven
 * period choices as parallel value and label arrays.
 */
package com.welritor.erp.library.ui.input.erp.fields;

import com.welritor.rcp.utils.StringHelper;

public class PeriodField extends InputField {
    public static final int[] periodValues = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static final String[] periodLabels = new String[]{"自定义", "前一天", "每天", "前一周", "每周", "前一月", "每月", "前一季度", "每季度", "前一年", "每年",};

    public PeriodField() {
        super(null, -1);
        type = 105;
    }

    public boolean isRangeMarker(String value) {
        return StringHelper.equals(value, "[起始日期]", "[结束日期]");
    }
}
