/*
 * Hides the soft keyboard for the window an EditText is attached to, using InputMethodManager with
 * HIDE_NOT_ALWAYS.
 */
package com.welritor.erp.library.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hideKeyboard(Context context, EditText editText) {
        hideSoftInput(context, editText, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private static void hideSoftInput(Context context, EditText editor, int flags) {
        // Exceptions, such as one from a null editor, are printed rather than passed to the
        // caller.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editor.getWindowToken(), flags);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
