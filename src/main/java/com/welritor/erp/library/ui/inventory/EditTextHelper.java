/*
 * Static EditText helpers: one empties a field, focuses it and raises the soft keyboard for fresh
 * input; the other just sets its text.
 */
package com.welritor.erp.library.ui.inventory;

import android.widget.EditText;

import com.welritor.android.AndroidUtilities;

public class EditTextHelper {
    public static void clearAndFocus(EditText editText) {
        editText.setText("");
        editText.requestFocus();
        AndroidUtilities.showKeyboard(editText);
    }

    public static void setTextValue(EditText editText, CharSequence value) {
        editText.setText(value);
    }
}
