/*
 * Plain mutable holder with public fields and no checks. Each screen reads only the fields it
 * needs, so unset strings stay null and both mode and toolArea default to 0.
 */
package com.welritor.erp.library.ui.bill;

/**
 * The bill a screen or command menu works on. Screens fill the fields they know; templateGuid and
 * billTemplateGuid are filled by different screens for the same template.
 */
public class BillConfig {
    public String title;
    public String subtitle;
    public String templateGuid;
    public String billTemplateGuid;
    public String guid;
    public String billGuid;
    public String billType;
    public String dataSourceCode;
    public String billDataSourceCode;
    public String rightModel;
    public String rightModelGuid;
    /** Command menu kind: 0 main, 1 detail. */
    public int mode;
    /** Tool area of the command menu: 0 main, 1 detail. */
    public int toolArea;
}
