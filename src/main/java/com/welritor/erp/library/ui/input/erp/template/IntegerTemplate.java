/*
 * Holds an Integer value through the inherited setValue and getValue2, along with a display text
 * that callers set separately. restoreParams and setDisplayPair do nothing, so neither Bundle
 * params nor column pairs change the item.
 */
package com.welritor.erp.library.ui.input.erp.template;

import android.os.Bundle;

import com.welritor.erp.library.ui.input.b.InputItem;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;

/**
 * Integer item of type 113. Its display text is only what setDisplayText stored, never the
 * integer itself.
 */
public class IntegerTemplate extends InputItem<Integer> implements PageSource {

    private CharSequence displayText;

    @Override
    public int getType() {
        return 113;
    }

    public void setIntValue(int value) {
        setValue(value);
    }

    @Override
    public void restoreParams(Bundle bundle) {

    }

    public void setDisplayText(CharSequence text) {
        this.displayText = text;
    }

    public void setDisplayPair(String columnName, CharSequence displayValue) {

    }

    public int getIntValue() {
        return getValue2();
    }

    @Override
    public CharSequence buildDisplayText() {
        return displayText;
    }

}
