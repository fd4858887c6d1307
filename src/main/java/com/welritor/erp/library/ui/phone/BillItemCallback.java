/*
 * Marker RegistryListener subtype, the listener type that BillItemAdapter's registry holds.
 */
package com.welritor.erp.library.ui.phone;

import com.welritor.erp.library.l.b.RegistryListener;

public interface BillItemCallback extends RegistryListener {
}
