/*
 * Turns an ItemTemplate into a filter input that also acts as a PageSource. setField binds the
 * InputField through bindItem, and each subclass turns its current value into a FilterValue.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.os.Bundle;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.ui.input.erp.template.ItemTemplate;

public abstract class BaseFilter<T extends InputField, E> extends ItemTemplate<T> implements PageSource {
    public void setField(T field) {
        bindItem(field);
    }

    @Override
    public void restoreParams(Bundle params) {

    }

    @Override
    public CharSequence getHint() {
        return null;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    public abstract FilterValue toFilterValue();
}
