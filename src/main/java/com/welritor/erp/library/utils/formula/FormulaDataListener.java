/*
 * Read and write side of formula evaluation: values come in by key, and BigDecimal results go out
 * by key.
 */
package com.welritor.erp.library.utils.formula;

import java.math.BigDecimal;

/**
 * Source of the field values a formula reads and target of the values it assigns.
 */
public interface FormulaDataListener {
    Object getFormulaData(String key);

    void updateFormulaData(String key, BigDecimal value);
}
