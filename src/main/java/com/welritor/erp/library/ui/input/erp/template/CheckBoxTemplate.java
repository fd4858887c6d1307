/*
 * Check box item of type 102 whose state lives in the bound value: the string "1" means checked,
 * and anything else means unchecked. onConfirmPressed sends the opposite state to restoreParams as
 * a Bundle holding a result key and a result value. getValue reports the current state as a
 * Boolean.
 */
package com.welritor.erp.library.ui.input.erp.template;

import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.ui.input.erp.pages.CheckPage;

public class CheckBoxTemplate extends ErpCommandInput implements CheckPage {

    private static boolean isTrueValue(String value) {
        return TextUtils.equals("1", value);
    }

    @Override
    public int getType() {
        return 102;
    }

    @Override
    public void onConfirmPressed() {
        // A null value counts as unchecked, so the first confirm sends "1".
        Boolean isChecked = !isChecked();
        Bundle bundle = new Bundle();
        bundle.putString("RESULT_KEY", getKey());
        bundle.putString("RESULT_VALUE", isChecked ? "1" : "0");
        restoreParams(bundle);
    }

    @Override
    public CharSequence buildDisplayText() {
        return null;
    }

    public Boolean isChecked() {
        return isTrueValue(value == null ? "" : value.getValue());
    }

    @Override
    public Object getValue() {
        return isChecked();
    }
}
