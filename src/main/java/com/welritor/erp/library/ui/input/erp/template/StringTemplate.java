package com.welritor.erp.library.ui.input.erp.template;

import android.os.Bundle;

import com.welritor.erp.library.ui.input.b.InputItem;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;

/**
 * Display item of type 112. Its text is whatever setDisplayText stored, and null until set.
 */
public class StringTemplate extends InputItem<String> implements PageSource {
    private CharSequence displayText;

    @Override
    public int getType() {
        return 112;
    }

    @Override
    public void restoreParams(Bundle bundle) {

    }

    public void setDisplayText(CharSequence text) {
        this.displayText = text;
    }

    @Override
    public CharSequence buildDisplayText() {
        return displayText;
    }
}
