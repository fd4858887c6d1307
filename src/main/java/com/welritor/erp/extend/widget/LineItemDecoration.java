package com.welritor.erp.extend.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A divider line between the rows of a vertical list (the theme's list divider).
 */
public class LineItemDecoration extends DividerItemDecoration {

    /**
     * Only the context varies; the orientation is fixed to VERTICAL, so the divider is drawn as a
     * horizontal line after each row.
     */
    public LineItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
