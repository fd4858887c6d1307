/*
 * Lets formula evaluation read field values and write computed results back.
 */
package com.welritor.rcp.formula;

public interface FormulaDataListener {
    public void updateFormulaData(String key,String value);
    public Object getFormulaData(String key);
}
