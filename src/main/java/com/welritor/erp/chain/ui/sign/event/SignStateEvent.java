/*
 * A field-less IEvent; subscribers can tell it apart only by its type.
 */
package com.welritor.erp.chain.ui.sign.event;

import com.welritor.android.rx.xrxbus.IEvent;

public class SignStateEvent implements IEvent {
}
