package com.welritor.erp.library.ui.input.b;

public abstract class InputItem<V> {
    protected String key;
    protected CharSequence text;
    protected V value;
    private boolean readOnly = false;

    public InputItem() {
    }

    public void setValue(V value) {
        this.value = value;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Subclasses decide how key, text and value appear.
     */
    public abstract CharSequence buildDisplayText();

    public String getKey() {
        return key;
    }

    public CharSequence getText() {
        return text;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * The read-only flag carries whether the item may be edited (ItemTemplate copies the option's
     * enable flag into it, and the adapters offer editing while it is set).
     */
    public void setEditable(boolean editable) {
        setReadOnly(editable);
    }

    /**
     * Returns the value exactly as set, which is null until setValue is called.
     */
    public V getValue2() {
        return value;
    }

}
