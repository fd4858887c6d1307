/*
 * Static helpers for a SwipeRefreshLayout: placing the refresh spinner relative to the action bar,
 * giving it three progress colours, and showing a toast through ToastCell. The layout helpers do
 * nothing when the layout is null.
 */
package com.welritor.erp.library.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.cells.ToastCell;

public class RefreshLayoutHelper {
    public static void setRefreshOffset(Context context, SwipeRefreshLayout layout) {
        if (layout != null) {
            // false means the spinner does not scale in. It travels from offset 0 to the current
            // action bar height.
            layout.setProgressViewOffset(false, 0, AndroidUtilities.getCurrentActionBarHeight());
        }
    }

    public static void showToast(Context context, CharSequence message) {
        ToastCell.show(context, message);
    }

    public static void setRefreshColors(SwipeRefreshLayout layout) {
        if (layout != null) {
            // The three colour resources cycle in the given order while refreshing.
            layout.setColorSchemeResources(
                    R.color.refresh_progress_1,
                    R.color.refresh_progress_2,
                    R.color.refresh_progress_3);
        }
    }
}
