/*
 * Bus event carrying an integer code and optional arguments. The single-int constructor leaves
 * args null, while the varargs constructor stores whatever array it is given.
 */
package com.welritor.erp.chain.event;

import com.welritor.android.rx.xrxbus.IEvent;

public class CloudMessageEvent implements IEvent {

    public final int code;
    public final Object[] args;

    public CloudMessageEvent(int code) {
        this.code = code;
        this.args = null;
    }

    public CloudMessageEvent(int code, Object... args) {
        this.code = code;
        this.args = args;
    }
}
