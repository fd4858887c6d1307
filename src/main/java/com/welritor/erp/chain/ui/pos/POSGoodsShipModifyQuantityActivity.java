/*
 * A quantity entry screen. readArguments takes the stock limit "kccount" and the current
 * "quantity", and onCreate prefills the field. Every edit re-validates quietly, and confirming
 * re-validates with a shake on error. A confirmed value is returned as a float extra "value" with
 * RESULT_OK.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.ui.SearchUtils;
import com.welritor.erp.chain.ui.base.PosValueInputActivity;

import java.math.BigDecimal;

public class POSGoodsShipModifyQuantityActivity extends PosValueInputActivity {
    /**
     * The upper bound, parsed from the "kccount" string and 0 when absent; in that case any
     * positive entry is reported as over stock.
     */
    private BigDecimal stockCount;
    private BigDecimal quantity;

    /**
     * Accepts non-empty text that passes isValidNumber, parses as a BigDecimal, and lies between 0
     * and stockCount inclusive. With stockCount 5, "5" and "0" pass, "5.1" fails on stock, and
     * "-1" fails as malformed. Each outcome writes its message, which is null on success.
     */
    private boolean validateQuantity(String text, boolean notify) {
        boolean valid = false;
        if (!TextUtils.isEmpty(text)) {
            if (SearchUtils.isValidNumber(text)) {
                BigDecimal value = null;
                try {
                    value = new BigDecimal(text);
                } catch (Exception e) {
                    showError("商品数量输入不符合规则", notify);
                    return valid;
                }
                if (value != null && BigDecimal.ZERO.compareTo(value) <= 0) {
                    // compareTo returns -1, 0 or 1, so "not 1" means value is at most stockCount.
                    if (value.compareTo(stockCount) != 1) {
                        valid = true;
                        showError(null, notify);
                    } else {
                        showError("当前商品库存不足", notify);
                    }
                } else {
                    showError("商品数量输入不符合规则", notify);
                }
            } else {
                showError("商品数量输入不符合规则", notify);
            }
        } else {
            showError("请输入正确的商品数量", notify);
        }
        return valid;
    }

    /**
     * A null message clears the text. The shake happens only when shank is set and there is a
     * message, so while typing the text updates without a shake.
     */
    private void showError(String message, boolean shank) {
        messageView.setText(message);
        if (shank) {
            if (!TextUtils.isEmpty(message)) {
                AndroidUtilities.shakeTextView(inputView, 2f, 2);
            }
        }
    }

    @Override
    protected void onConfirm() {
        // validateQuantity has already parsed this same text, so the BigDecimal here can be built
        // from it.
        String value = inputView.getText().toString();
        if (validateQuantity(value, true)) {
            Intent i = new Intent();
            // Converting to float rounds long decimals to the nearest float; for example,
            // "1.23456789" comes back as about 1.2345679.
            i.putExtra("value", new BigDecimal(value).floatValue());
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        // kccount must be numeric text, or the BigDecimal constructor throws.
        stockCount = new BigDecimal(args.getString("kccount", "0"));
        // Built from the float's shortest decimal text without trailing zeros, so 1.5f shows as
        // "1.5", 0.1f as "0.1" and 2f as "2".
        quantity = new BigDecimal(Float.toString(args.getFloat("quantity"))).stripTrailingZeros();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("修改商品数量");
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                // Both Done and Next confirm. Returning true consumes the action, so the default
                // IME handling is skipped.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT) {
                    onConfirm();
                    result = true;
                }
                return result;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = inputView.getText().toString();
                // The result is ignored; this call only refreshes messageView.
                validateQuantity(text, false);
            }
        });
        inputView.setHint("请输入正确范围内的商品数量");
        // The watcher is added before this setText, so the prefilled quantity is validated at
        // once. quantity must already be set by readArguments at this point.
        inputView.setText(quantity.toPlainString());
        // Messages are shown in an opaque red.
        messageView.setTextColor(0xffe51c23);
    }

    @Override
    public void onResume() {
        // Focus and the keyboard are requested on every resume, so the field is ready for typing
        // each time the screen returns.
        super.onResume();
        inputView.requestFocus();
        AndroidUtilities.showKeyboard(inputView);
    }
}
