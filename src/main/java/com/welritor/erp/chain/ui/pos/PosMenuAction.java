/*
 * Marker type for POS menu actions; it adds nothing to MenuCallback.
 */
package com.welritor.erp.chain.ui.pos;

import com.welritor.erp.library.k.MenuCallback;

public interface PosMenuAction extends MenuCallback {
}
