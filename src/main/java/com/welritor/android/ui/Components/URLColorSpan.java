/*
 * A URLSpan that draws in a fixed colour; clicks still open the URL through URLSpan.
 */
package com.welritor.android.ui.Components;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in the given color, not underlined.
 */
public class URLColorSpan extends URLSpan {

    private final int color;

    public URLColorSpan(String url, int color) {
        super(url);
        this.color = color;
    }

    /**
     * super is not called, so the theme's link colour and the underline are both skipped.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
