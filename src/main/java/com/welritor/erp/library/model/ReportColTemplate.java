/*
 * A plain mutable record of one report grid column's layout, which the static factory fills field
 * by field from a ReportGrid.ColumnProperty.
 */
package com.welritor.erp.library.model;

import com.welritor.erp.library.ui.report.ReportGrid;

public class ReportColTemplate {
    public int colIndex;
    public String colName;
    public boolean isHidden;
    public boolean isFix;
    public float width;
    public int position;

    @SuppressWarnings("WeakerAccess")
    public ReportColTemplate() {
        isHidden = false;
        isFix = false;
    }

    /**
     * Copies each field of the property into a new template, and the property must not be null.
     * Later changes to the property don't reach the template, because the copied values are
     * primitives or an immutable String.
     */
    public static ReportColTemplate propertyToTemplate(ReportGrid.ColumnProperty property) {
        ReportColTemplate template = new ReportColTemplate();

        template.colIndex = property.colIndex;
        template.colName = property.colName;
        template.isHidden = property.isHidden;
        template.isFix = property.isFix;
        template.width = property.width;
        template.position = property.position;

        return template;
    }
}
