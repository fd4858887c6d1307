/*
 * Text-entry card for a CardInputItem that switches to signed decimal input when the field type is
 * DECIMAL. While the user types, a watcher trims the text to the item's decimal places. When the
 * dialog closes with OK, the text is rounded and range-checked, then passed through the change
 * listener before setText stores it. setText writes to the item and notifies the card observer,
 * while values from the item use the parent setter and are not echoed back.
 */
package com.welritor.erp.library.ui.card.input;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.card.CardEditTextPreference;
import com.welritor.erp.library.utils.MessageDialogs;

import java.math.BigDecimal;

public class CardInputEditTextPreference extends CardEditTextPreference implements IInputCard {

    private CardInputItem mCardInputItem;
    private CardInputObserver mCardInputObserver;

    public CardInputEditTextPreference(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCardInputObserver(CardInputObserver o) {
        mCardInputObserver = o;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindCardInputItem(CardInputItem o) {
        mCardInputItem = o;

        mCardInputItem.addCardInputItemObserver(new CardInputItem.CardInputItemObserver() {
            @Override
            public void changeInputValue(String newValue) {
                CardInputEditTextPreference.this.changeInputValue(newValue);
            }
        });

        setKey(mCardInputItem.ColName);
        setTitle(CardInputUtils.formatCardInputTitle(mCardInputItem));
        setDialogTitle(mCardInputItem.Caption);
        setEnabled(mCardInputItem.isEnable);

        formatEditTextTypeHandler();

        changeInputValue(mCardInputItem.getValue());
    }

    private void changeInputValue(String newVal) {
        super.setText(newVal);
    }

    private void formatEditTextTypeHandler() {
        EditText editText = getEditText();
        if (TextUtils.equals("DECIMAL", mCardInputItem.FieldDataType)) {
            // Number class with decimal and signed flags. The watcher below still handles
            // "." and "-" if they reach the text.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setSingleLine(true);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    // Pads a leading point with a zero and cuts extra digits. With 2 decimal
                    // places ".5" becomes "0.5" and "-.5" becomes "-0.5". For "1.2345", the point
                    // is at index 1 with 4 digits after it, so delete(4, 6) leaves "1.23".
                    int index = str.indexOf(".");
                    int minusIndex = str.indexOf("-");

                    if (index >= 0) {
                        int decimalPlace = mCardInputItem.DecimalPlaces;
                        if (minusIndex == 0 && decimalPlace > 0 && index == 1) {
                            s.insert(1, "0");
                        } else if (decimalPlace > 0 && index == 0) {
                            s.insert(0, "0");
                        }

                        // With 0 decimal places everything from the point on is dropped, so "12.5"
                        // becomes "12".
                        if (decimalPlace == 0) {
                            s.delete(index, str.length());
                        } else if (str.length() - index - 1 > decimalPlace) {
                            s.delete(index + decimalPlace + 1, str.length());
                        }
                    }
                }
            });
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setSingleLine(false);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String newText = getEditText().getText().toString();
            // For DECIMAL the stored text is the rounded BigDecimal's string, so with 2 places
            // "1.005" is saved as "1.01". A value outside the range shows a toast, and the dialog
            // result is dropped without changing the text.
            if (TextUtils.equals("DECIMAL", mCardInputItem.FieldDataType)) {
                BigDecimal newBigDecimal = formatDecimalValue(newText);
                if (checkMinMax(newBigDecimal)) {
                    String newTextFormat = newBigDecimal.toString();
                    if (callChangeListener(newTextFormat)) {
                        setText(newTextFormat);
                    }
                }
            } else {
                if (callChangeListener(newText)) {
                    setText(newText);
                }
            }
        }
    }

    /**
     * Sets the text of the preference.
     * <p/>
     * 重写父类方法
     *
     * @param text The text to set.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        // Every text set on this card, whether from the dialog or from a caller, goes to the item
        // and then fires completed with no extra bundle.
        mCardInputItem.changeValueFromCard(text);
        if (mCardInputObserver != null) {
            mCardInputObserver.completed(this, null);
        }
    }

    private BigDecimal formatDecimalValue(String newDecimalValue) {
        // Empty text, a lone "-" and "-0" all become "0", which then takes the item's scale, e.g.
        // "0.00" for 2 decimal places. Rounding is half-up.
        String decimalText = newDecimalValue != null && newDecimalValue.length() > 0 ? newDecimalValue : "0";
        if (newDecimalValue.startsWith("-") && newDecimalValue.length() == 1) {
            decimalText = "0";
        } else if (newDecimalValue.startsWith("-0") && newDecimalValue.length() == 2) {
            decimalText = "0";
        }

        return new BigDecimal(decimalText).setScale(mCardInputItem.DecimalPlaces, BigDecimal.ROUND_HALF_UP);
    }

    private boolean checkMinMax(BigDecimal value) {
        // Limits apply only when MaxValue or MinValue is non-zero; with both at zero any value
        // passes. With Min 0 and Max 100, 150 fails the first check and -1 the second, each
        // showing a short toast and returning false.
        if (BigDecimal.ZERO.compareTo(mCardInputItem.MaxValue) != 0
                || BigDecimal.ZERO.compareTo(mCardInputItem.MinValue) != 0) {
            if (mCardInputItem.MaxValue.compareTo(value) == -1) {
                MessageDialogs.showShortToastMessage(getContext(), "输入值大于最大值");
                return false;
            } else if (mCardInputItem.MinValue.compareTo(value) == 1) {
                MessageDialogs.showShortToastMessage(getContext(), "输入值小于最小值");
                return false;
            }
        }

        return true;
    }
}
