/*
 * Shows a numeric filter edited as text. A watcher constrains the decimal point while the user
 * types, and every read through getText normalises the text into a fixed-scale decimal string. The
 * scale defaults to two places and can be changed with setDecimalPlace; it governs both the typing
 * rules and the rounding.
 */
package com.welritor.erp.library.ui.card.filter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.card.CardEditTextPreference;

import java.math.BigDecimal;

public class FilterNumberPreference extends CardEditTextPreference implements IFilterPreference {
    private int mDecimalPlace = 2;

    public FilterNumberPreference(Context context) {
        super(context);
        formatEditTextTypeHandler(getEditText());
    }

    @Override
    public boolean checkValueSafe() {
        return true;
    }

    protected void formatEditTextTypeHandler(EditText editText) {
        // Allows signed decimal input on a single line.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setSingleLine(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made here fire the watcher again, so each pass must leave text that a
                // further pass would not change. A leading point gains a zero, also after a minus
                // sign, so ".5" becomes "0.5" and "-.5" becomes "-0.5". Extra fraction digits are
                // cut: with two places, "1.234" has three digits after the point and becomes
                // "1.23"; with zero places, "12.5" loses the point and becomes "12".
                String value = s.toString();
                int index = value.indexOf(".");
                int i = value.indexOf("-");
                if (index >= 0) {
                    if (i == 0 && (mDecimalPlace > 0 && index == 1)) {
                        s.insert(1, "0");
                    } else if (mDecimalPlace > 0 && index == 0) {
                        s.insert(0, "0");
                    }
                    if (mDecimalPlace == 0) {
                        s.delete(index, value.length());
                    } else if (value.length() - index - 1 > mDecimalPlace) {
                        s.delete(index + mDecimalPlace + 1, value.length());
                    }
                }
            }
        });
    }

    protected CharSequence formatTextValue(String text) {
        // Empty text, a lone minus and "-0" are all read as zero before parsing.
        if (TextUtils.isEmpty(text)) {
            text = "0";
        }
        if (text.startsWith("-") && text.length() == 1) {
            text = "0";
        } else if (text.startsWith("-0") && text.length() == 2) {
            text = "0";
        }
        BigDecimal value = new BigDecimal(text);
        // Rounds half up to the configured scale, so "1.005" becomes "1.01" and empty text becomes
        // "0.00" with two places.
        return value.setScale(mDecimalPlace, BigDecimal.ROUND_HALF_UP).toString();
    }

    @Override
    public String getFilterCaption() {
        return getTitle().toString();
    }

    @Override
    public String getFilterKey() {
        return getKey();
    }

    @Override
    public int getFilterType() {
        return 5;
    }

    @Override
    public FilterValue getFilterValue() {
        FilterValue filterValue = new FilterValue();
        filterValue.key = getKey();
        filterValue.name = getTitle().toString();
        filterValue.type = getFilterType();
        filterValue.value = new String[]{getText()};
        return filterValue;
    }

    @Override
    public String getText() {
        // Every reader, including getFilterValue, gets the normalised text rather than the raw
        // edit.
        return formatTextValue(super.getText()).toString();
    }

    public void setDecimalPlace(int decimal) {
        // Negative places are treated as zero, meaning whole numbers only; the new scale takes
        // effect at the next read or text change.
        if (decimal < 0) {
            decimal = 0;
        }
        mDecimalPlace = decimal;
    }

    @Override
    public void setFilterDefaultValue(String result) {
        // Stores the text as given; it is normalised only when read back through getText.
        setText(result);
    }
}
