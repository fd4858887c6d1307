/*
 * Free-text filter that also gives the page a fixed number-input configuration. Numeric mode is
 * set through setNumeric or setMultiSelect and decides both the fallback text and the italic
 * styling. setField takes the field's default or a fallback based on the mode, and restoreParams
 * or setText overwrite it. The stored text feeds the display, getValue and the filter value.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;

import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.NumberInputConfig;

import java.util.HashMap;

/**
 * isSingleLine is always true here. Decimal places, minimum and maximum are all 0.
 */
public class StyledTextFilter extends BaseFilter<InputField, String> implements NumberInputConfig {
    private boolean singleLine = true;
    private String filterText;
    private boolean numeric = false;

    @Override
    public int getType() {
        return 103;
    }

    @Override
    public void init(Context context, String pageTitle, String listTitle, String formName, String needValue, HashMap<String, String> defaultValues, ValueSelectListener listener) {
    }

    @Override
    public void restoreParams(Bundle params) {
        if (params != null && params.size() > 0) {
            // The result string replaces the text as given, possibly null, in which case the
            // display shows its empty fallback.
            String value = params.getString("RESULT_VALUE");
            setText(value);
        }
    }

    @Override
    public void setField(InputField field) {
        super.setField(field);

        // setNumeric must run before setField for the "0" default to apply. Changing numeric
        // later doesn't alter the stored text.
        if (field.defaultValue == null) {
            // With no default, numeric mode stores "0" and text mode stores "". A non-null
            // default, even "", is kept unchanged.
            filterText = numeric ? "0" : "";
        } else {
            filterText = field.defaultValue;
        }
    }

    public void setText(String value) {
        this.filterText = value;
    }

    public void setNumeric(boolean value) {
        this.numeric = value;
    }

    /**
     * Number fields (type 108) are built with this before setField; like setNumeric it turns on
     * numeric mode.
     */
    public void setMultiSelect(boolean value) {
        setNumeric(value);
    }

    @Override
    public int getDecimalPlaces() {
        return 0;
    }

    @Override
    public CharSequence buildDisplayText() {
        // Empty or null text shows "0" in numeric mode and "" otherwise, without changing the
        // stored text. For example, setNumeric(true) after setField with a null default stores ""
        // but displays "0".
        return TextUtils.isEmpty(filterText) ? (isNumeric() ? "0" : "") : buildSpans(filterText);
    }

    /*
     * Wraps the value in a SpannableString, styled italic when the value is numeric.
     */
    private SpannableString buildSpans(String value) {
        SpannableString spans = new SpannableString(value);
        if (isNumeric()) {
            // The italic span covers the whole string, from 0 to its length.
            TextSpannableStringUtils.setStyleSpan(spans, Typeface.ITALIC, 0, value.length());
        }
        return spans;
    }

    @Override
    public float getMaxValue() {
        return 0;
    }

    @Override
    public FilterValue toFilterValue() {
        FilterValue obj = new FilterValue();
        obj.key = getKey();
        obj.name = getText().toString();
        obj.type = 5;
        // Sends the stored text, not the display fallback, so it may be "" or null while "0" is
        // shown.
        obj.value = new String[]{this.filterText};
        return obj;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public SearchKeyGroup getConfig() {
        return null;
    }

    @Override
    public Object getValue() {
        return getStoredText();
    }

    @Override
    public float getMinValue() {
        return 0;
    }

    @Override
    public boolean isNumeric() {
        return numeric;
    }

    @Override
    public boolean isSingleLine() {
        return singleLine;
    }

    @Override
    public String getStoredText() {
        return filterText;
    }
}
