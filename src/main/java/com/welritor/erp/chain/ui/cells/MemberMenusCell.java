/*
 * Subclass of FunctionAttachView that adds only its single-argument constructor.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;

public class MemberMenusCell extends FunctionAttachView {

    public MemberMenusCell(Context context) {
        super(context);
    }
}
