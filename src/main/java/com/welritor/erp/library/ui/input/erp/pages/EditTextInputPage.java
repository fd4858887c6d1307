/*
 * Single-field text or number entry page. bindPage sets up a MaterialEditText from the bound
 * NumberInputConfig (numeric or text, single or multi line, length limits) and fills a hint line
 * below it. onShow focuses the field and raises the keyboard, and onNextPressed hands the text to
 * queryData. For numeric pages, a TextWatcher trims extra decimal digits while the user types, and
 * on Next the text is parsed, rounded to the configured places and checked against the page's min
 * and max before it is sent. saveStateParams and restoreStateParams do nothing.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;

import java.math.BigDecimal;

/**
 * The constructor builds two stacked parts: a white container holding the edit field, and a grey
 * hint line added to the page itself below that container.
 */
public class EditTextInputPage extends InputPage<NumberInputConfig> {

    private MaterialEditText editText;
    private TextView hintView;

    public EditTextInputPage(final Context context, String id, CardTemplateView header) {
        super(context, id, header);

        LinearLayout columnTwo = new LinearLayout(context);
        columnTwo.setOrientation(LinearLayout.VERTICAL);
        columnTwo.setBackgroundColor(0xffffffff);
        addView(columnTwo, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));

        // The underline and floating label are turned off, so the field shows only its text or
        // placeholder.
        editText = new MaterialEditText(context);
        editText.setBaseColor(0xFF212121);
        editText.setHideUnderline(true);
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        columnTwo.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 16, 16, 16, 16));

        hintView = new TextView(context);
        hintView.setTextColor(0xFF757575);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(hintView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 8, 24, 16));

    }

    /**
     * The same field is reconfigured on every bind, so each setting is assigned in both branches.
     * Single-line mode comes from the page first, and numeric input then forces one line with
     * signed decimal input and the trimming watcher. Text input removes that watcher again.
     */
    @Override
    public void bindPage(PageSource page, Bundle storageParams) {
        super.bindPage(page, storageParams);
        if (this.page.isSingleLine()) {
            editText.setSingleLine(true);
        } else {
            editText.setSingleLine(false);
        }
        if (this.page.isNumeric()) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setSingleLine(true);
            editText.addTextChangedListener(decimalWatcher);
        } else {
            editText.setInputType(this.page.isSingleLine() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
            editText.removeTextChangedListener(decimalWatcher);
            // For text pages the min and max values are reused as character limits and cast down
            // from float, so 10.7 becomes 10.
            int maxLength = (int) this.page.getMaxValue();
            int minLength = (int) this.page.getMinValue();
            // Limits are applied only when the max is positive. A zero or negative max makes no
            // call, so the field keeps whatever limits it had before, even if a min is set.
            if (maxLength > 0) {
                editText.setMaxCharacters(maxLength);
                editText.setMinCharacters(minLength);
            }
        }

        // The placeholder is a fixed prompt prefix followed by the page text, and the field starts
        // with the page's stored text.
        editText.setHint(String.format("点击输入%s", this.page.getText()));
        editText.setText(this.page.getStoredText());

        CharSequence hintText = this.page.getHint();
        boolean isRequired = this.page.isRequired();

        // The hint line holds a fixed required-field notice plus a space when the page is
        // required, then the page hint. It is hidden only when the page is neither required nor
        // has a hint.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean showRequired = false;
        if (isRequired) {
            builder.append("*此项为必录项");
            builder.append(" ");
            showRequired = true;
        }
        boolean showHint = showRequired || !TextUtils.isEmpty(hintText);
        if (showHint) {
            builder.append(TextUtils.isEmpty(hintText) ? "" : hintText);
        }
        hintView.setText(builder);
        hintView.setVisibility(showHint ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the soft keyboard is hidden; the typed text stays in the field.
     */
    @Override
    protected void clearContent() {
        if (editText != null) {
            AndroidUtilities.hideKeyboard(editText);
        }
    }

    @Override
    public String getHeaderName() {
        return page.getText().toString();
    }

    @Override
    public boolean needBackButton() {
        return true;
    }

    @Override
    public boolean needNextButton() {
        return true;
    }

    @Override
    public void onDestroyActivity() {

    }

    /**
     * Text pages send the text as typed, even when it is empty. Numeric pages send the parsed,
     * rounded value only when it is in range; otherwise isValidRange has already shown a toast and
     * nothing is sent.
     */
    @Override
    public void onNextPressed() {
        String text = editText.getText().toString();
        if (page.isNumeric()) {
            BigDecimal valueDecimal = parseDecimal(text);
            if (isValidRange(valueDecimal)) {
                queryData(valueDecimal.toString());
            }
        } else {
            queryData(text);
        }
    }

    /**
     * The length is read before focusing so the cursor can be put at the end of the existing text
     * once the keyboard is up.
     */
    @Override
    public void onShow() {
        int oldLength = editText.getText().length();
        editText.requestFocus();
        AndroidUtilities.showKeyboard(editText);
        editText.setSelection(oldLength);
    }

    @Override
    public void restoreStateParams(Bundle bundle) {

    }

    @Override
    public void saveStateParams(Bundle bundle) {

    }


    /**
     * A min and max that are both zero mean there is no range, so every value passes. Otherwise
     * the bounds are inclusive: with min 1 and max 10, the value 10 passes, 10.01 shows the
     * too-large toast and 0.5 shows the too-small toast. The bounds are built from the float
     * values exactly, so a max of 0.1 is slightly above 0.1 and an input of 0.1 passes.
     */
    private boolean isValidRange(BigDecimal valueDecimal) {
        boolean valid;
        BigDecimal max = new BigDecimal(page.getMaxValue());
        BigDecimal min = new BigDecimal(page.getMinValue());
        if (BigDecimal.ZERO.compareTo(max) == 0 && BigDecimal.ZERO.compareTo(min) == 0) {
            return true;
        }
        if (max.compareTo(valueDecimal) == -1) {
            valid = false;
            ToastCell.show(getContext(), "输入值大于最大值");
        } else if (min.compareTo(valueDecimal) == 1) {
            valid = false;
            ToastCell.show(getContext(), "输入值小于最小值");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Empty text, a lone minus sign and "-0" all read as zero. Any other text goes to BigDecimal
     * as it is, so text that is not a number throws NumberFormatException.
     */
    private BigDecimal parseDecimal(String text) {
        String valueText;
        if (text == null || text.length() <= 0) {
            valueText = "0";
        } else {
            valueText = text;
        }
        if (text.startsWith("-") && text.length() == 1) {
            valueText = "0";
        } else if (text.startsWith("-0") && text.length() == 2) {
            valueText = "0";
        }
        // Rounds half up to the page's decimal places: with 2 places, 2.345 becomes 2.35 and
        // -2.345 becomes -2.35; with 0 places, 2.5 becomes 3.
        return new BigDecimal(valueText).setScale(page.getDecimalPlaces(), BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Runs after each edit of a numeric field. It pads a leading point with a zero and cuts digits
     * beyond the allowed decimal places. Edits made to s here notify the text watchers again.
     */
    private TextWatcher decimalWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String result = s.toString();
            int decimalPointPos = result.indexOf(".");
            int negativePos = result.indexOf("-");
            if (decimalPointPos >= 0) {
                int maxDecimalPlaces = page.getDecimalPlaces();
                // A point right after a leading minus gets a zero, so "-.5" becomes "-0.5". A
                // leading point gets one too, so ".5" becomes "0.5". Neither happens when no
                // decimals are allowed.
                if (negativePos == 0 && maxDecimalPlaces > 0 && decimalPointPos == 1) {
                    s.insert(1, "0");
                } else if (maxDecimalPlaces > 0 && decimalPointPos == 0) {
                    s.insert(0, "0");
                }
                // With no decimals allowed, the point and everything after it are cut, so "12.5"
                // becomes "12".
                if (maxDecimalPlaces == 0) {
                    s.delete(decimalPointPos, result.length());
                } else {
                    // Counts the digits after the point and cuts the extra ones. With 2 places,
                    // "1.2345" has 4 digits after the point, so the characters from index 4 on are
                    // deleted, leaving "1.23".
                    int len = result.length() - decimalPointPos - 1;
                    if (len > maxDecimalPlaces) {
                        s.delete(decimalPointPos + maxDecimalPlaces + 1, result.length());
                        return;
                    }
                }
            }
        }
    };
}
