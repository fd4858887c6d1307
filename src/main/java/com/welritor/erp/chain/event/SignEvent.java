/*
 * Field-less bus event; posting it conveys meaning only through its type.
 */
package com.welritor.erp.chain.event;

import com.welritor.android.rx.xrxbus.IEvent;

public class SignEvent implements IEvent {
}
