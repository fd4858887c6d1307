/*
 * One app icon entry for a span-based grid, with a highlight flag whose setter returns this for
 * chaining.
 */
package com.welritor.erp.chain.ui.appicon.model;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.library.ui.grid.SpanConfig;

public class AppIconItem extends SpanConfig {

    public final String key;
    public final int iconRes;
    public final String caption;
    public final String imageUrl;
    public final String target;
    private boolean highlighted = false;

    public AppIconItem(String key, int iconRes, String caption, String imageUrl, String target) {
        this.key = key;
        this.iconRes = iconRes;
        this.caption = caption;
        this.imageUrl = imageUrl;
        this.target = target;
    }

    public AppIconItem setHighlighted(boolean value) {
        highlighted = value;
        return this;
    }

    public boolean getHighlighted() {
        return highlighted;
    }

    @Override
    public int getSpanCount() {
        int widthDp = 112;
        // Despite its name, this is the number of whole 112dp columns that fit the screen width;
        // 1080px with dp(112)=336 gives 3.
        int screenWidthInDp = AndroidUtilities.displayMetrics.widthPixels / AndroidUtilities.dp(widthDp);
        // Rounds 12.0 over that count up: 3 gives 4, and 5 gives ceil(2.4)=3.
        return (int) Math.ceil(12.0 / screenWidthInDp);
    }
}
