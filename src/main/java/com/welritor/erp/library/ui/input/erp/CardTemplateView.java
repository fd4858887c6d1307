/*
 * Contract for a card page that resolves, sets and clears its value.
 */
package com.welritor.erp.library.ui.input.erp;

import com.welritor.erp.library.ui.input.a.PageDelegate;

public interface CardTemplateView extends PageDelegate {
    String resolveValue(String params);

    void setValue(String value);

    void clearValue();
}
