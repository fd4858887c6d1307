package com.welritor.erp.library.ui.input.erp.template;

import android.os.Bundle;

import com.welritor.erp.library.ui.input.b.InputItem;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;

/**
 * Display item of type 112. Its text is whatever setText2 stored, and null until set.
 */
public class StringTemplate extends InputItem<String> implements PageSource {
    private CharSequence text4;

    @Override
    public int getType() {
        return 112;
    }

    @Override
    public void restoreParams(Bundle bundle) {

    }

    public void setText2(CharSequence text) {
        this.text4 = text;
    }

    @Override
    public CharSequence buildDisplayText() {
        return text4;
    }
}
