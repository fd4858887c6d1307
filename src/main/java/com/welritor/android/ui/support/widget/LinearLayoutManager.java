/*
 * Support LinearLayoutManager under this package, with only the context constructor.
 */
package com.welritor.android.ui.support.widget;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
