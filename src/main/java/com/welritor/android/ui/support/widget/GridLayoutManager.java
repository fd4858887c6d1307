/*
 * Support GridLayoutManager under this package, exposing only the context-and-span-count
 * constructor.
 */
package com.welritor.android.ui.support.widget;

import android.content.Context;

public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
