/*
 * Settings an edit-text page reads: stored text, decimal places, numeric and single-line flags,
 * and min and max values.
 */
package com.welritor.erp.library.ui.input.erp.pages;

public interface NumberInputConfig extends InputPage2 {

    String getStoredText();

    int getDecimalPlaces();

    boolean isNumeric();

    boolean isSingleLine();

    float getMaxValue();

    float getMinValue();
}
