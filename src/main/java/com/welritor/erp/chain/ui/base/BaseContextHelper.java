/*
 * Keeps only the context for subclasses; all the position bookkeeping lives in each subclass's
 * adjustValue.
 */
package com.welritor.erp.chain.ui.base;

import android.content.Context;

/**
 * One part of a composed list. adjustValue takes the first list position free for this part,
 * records where its rows fall, and returns the first position after them.
 */
public abstract class BaseContextHelper {

    protected final Context context;

    public BaseContextHelper(Context context) {
        this.context = context;
    }

    public abstract int adjustValue(int position);
}
