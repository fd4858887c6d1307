/*
 * Adds no behaviour of its own. Both constructors pass straight to MaterialEditText, and the one
 * taking an AttributeSet is what lets the view be inflated from XML.
 */
package com.welritor.erp.library.scanner.components;

import android.content.Context;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Input field for typed or scanned codes (scanners deliver through ScannerHelper.setScanInputData
 * or as key input): a material edit text with floating label and colours.
 */
public class ScannerInputView extends MaterialEditText {

    public ScannerInputView(Context context) {
        super(context);
    }

    public ScannerInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
