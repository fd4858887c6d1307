/*
 * Records where one search match starts and ends.
 */
package com.hyphenate.chatuidemo.core;

/**
 * The matched range [startIndex, endIndex) of a contact search; -1 when nothing matched.
 */
public class SearchElement {
    public int startIndex = -1;
    public int endIndex = -1;

    /**
     * Marks the element as no match again.
     */
    public void reset() {
        startIndex = -1;
        endIndex = -1;
    }
}
