/*
 * Presents a card input item as a decimal field. Minimum, maximum and decimal places are read from
 * the bound item each time they are asked for. Numeric mode depends on the item's field data type
 * being "DECIMAL". The displayed and stored text both come from the item's current value, while
 * editability, hint and search config come from ErpCommandInput.
 */
package com.welritor.erp.library.ui.input.erp.template;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;

import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.input.erp.pages.NumberInputConfig;

public class DecimalInput extends ErpCommandInput implements NumberInputConfig {
    private boolean singleLine = true;

    @Override
    public int getType() {
        return 103;
    }

    @Override
    public void restoreParams(Bundle params) {
        // Only forwards to the parent, which notifies the command listener once an item is bound.
        super.restoreParams(params);
    }

    @Override
    public void bindItem(CardInputItem item) {
        super.bindItem(item);
    }

    @Override
    public int getDecimalPlaces() {
        return item.DecimalPlaces;
    }

    @Override
    public CharSequence buildDisplayText() {
        CharSequence formatText;
        String value = item.getValue();
        if (TextUtils.isEmpty(value)) {
            // A null or empty value shows "0" for numeric items and empty text otherwise, so a
            // decimal field never shows a blank.
            formatText = isNumeric() ? "0" : "";
        } else {
            // For a numeric item the italic span covers the whole value, e.g. characters 0 to 4 of
            // "12.5"; non-numeric values get no span.
            SpannableString spValue = new SpannableString(item.getValue());
            if (isNumeric()) {
                int style = Typeface.ITALIC;
                TextSpannableStringUtils.setStyleSpan(spValue, style, 0, value.length());
            }
            formatText = spValue;
        }
        return formatText;
    }

    @Override
    public float getMaxValue() {
        // The item's boxed MaxValue is narrowed to float, the type NumberInputConfig uses, and is
        // read fresh on each call.
        return item.MaxValue.floatValue();
    }

    @Override
    public Object getValue() {
        // Returns the raw stored string, not a parsed number.
        return getStoredText();
    }

    @Override
    public float getMinValue() {
        return item.MinValue.floatValue();
    }

    @Override
    public boolean isNumeric() {
        return TextUtils.equals("DECIMAL", item.FieldDataType);
    }

    /**
     * Numeric items are shown as a value row (view type 108) instead of a detail row.
     */
    public boolean isMultiSelect() {
        return isNumeric();
    }

    @Override
    public boolean isSingleLine() {
        return singleLine;
    }

    @Override
    public String getStoredText() {
        return item.getValue();
    }
}
