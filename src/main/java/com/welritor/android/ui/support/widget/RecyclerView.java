package com.welritor.android.ui.support.widget;

import android.content.Context;

/**
 * The support RecyclerView under the framework's name; its nested Adapter, ViewHolder,
 * ItemDecoration, State and OnScrollListener come with it.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }
}
