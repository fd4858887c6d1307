/*
 * Base class that keeps a Context for subclasses. T is not used by the code shown.
 */
package com.welritor.erp.library.l.a;

import android.content.Context;

public abstract class ContextHolder<T> {

    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
