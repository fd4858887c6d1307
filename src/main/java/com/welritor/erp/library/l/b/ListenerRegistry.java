/*
 * Base class that keeps a Context and a list of listeners added by callers.
 */
package com.welritor.erp.library.l.b;

import android.content.Context;

import java.util.Vector;

public abstract class ListenerRegistry<P, L extends RegistryListener> {
    private Context context;
    /**
     * Vector makes each add synchronized. Duplicates are kept, and getListeners returns this live
     * list, not a copy.
     */
    private Vector<L> listeners = new Vector<L>();

    public ListenerRegistry(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addListener(L listener) {
        listeners.add(listener);
    }

    public Vector<L> getListeners() {
        return listeners;
    }
}
