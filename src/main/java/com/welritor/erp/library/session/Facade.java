/*
 * Abstract description of one facade call. Subclasses name the service, method and argument, while
 * the base keeps the argument Bundle and FacadeCallback that FacadeRequestManager uses to send the
 * call and report its outcome.
 */
package com.welritor.erp.library.session;

import android.os.Bundle;

public abstract class Facade {

    private final Bundle args;
    private final FacadeCallback callback;

    public Facade(Bundle args, FacadeCallback callback) {
        this.args = args;
        this.callback = callback;
    }

    public abstract String getServiceName();

    public abstract String getMethodName();

    public abstract Object getArgument();

    @Override
    public Object clone() {
        return copy();
    }

    public abstract Facade copy();

    public Bundle getArgs() {
        return args;
    }

    public FacadeCallback getCallback() {
        return callback;
    }
}
