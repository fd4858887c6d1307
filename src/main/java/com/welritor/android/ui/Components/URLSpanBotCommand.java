/*
 * Keeps URLSpan's link colour but drops the underline; the command string is stored as the span's
 * URL.
 */
package com.welritor.android.ui.Components;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A command link in the text: link-colored, not underlined. Users override onClick to run it.
 */
public class URLSpanBotCommand extends URLSpan {

    public URLSpanBotCommand(String command) {
        super(command);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the underline, so the flag can only be cleared after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
