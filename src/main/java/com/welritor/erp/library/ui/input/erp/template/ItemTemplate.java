/*
 * Base for input items backed by a SelectionOption. Binding an option stores it and also makes it
 * the value. setValue then copies the option's key, name and isEnable flag into the item's key,
 * text and read-only setting.
 */
package com.welritor.erp.library.ui.input.erp.template;

import com.welritor.erp.library.ui.input.b.InputItem;
import com.welritor.erp.library.ui.input.erp.SelectionOption;
import com.welritor.erp.library.ui.input.erp.pages.CardInputPage;

public abstract class ItemTemplate<T extends SelectionOption> extends InputItem<T> implements CardInputPage {
    /**
     * The bound option, the same object as the value.
     */
    protected T item;

    public void bindItem(T item) {
        this.item = item;
        setValue(item);
    }

    public void setItem(T item) {
        bindItem(item);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
        setKey(value.getKey());
        setText(value.getName());
        setReadOnly(value.isEnable());
    }

}
