/*
 * Immutable display line: every field is set once in a constructor and only read afterwards.
 */
package com.welritor.erp.chain.db.entity;

/**
 * One caption/value line of a member's VIP record. colors is a text colour or a background
 * resource, as the showing adapter uses it.
 */
public class CustomerVIPInfoEntity {
    public final String caption;
    /**
     * A CharSequence, so the value may carry styled spans rather than plain text.
     */
    public final CharSequence value;
    private final boolean hidden;
    private final int colors;

    /**
     * Shorthand for a visible line, with hidden set to false.
     */
    public CustomerVIPInfoEntity(String caption, CharSequence value, int colors) {
        this(caption, value, false, colors);
    }

    public CustomerVIPInfoEntity(String caption, CharSequence value, boolean hidden, int colors) {
        this.caption = caption;
        this.value = value;
        this.hidden = hidden;
        this.colors = colors;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getColors() {
        return colors;
    }
}
