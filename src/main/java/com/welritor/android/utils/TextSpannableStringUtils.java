/*
 * Static helpers that each build one span object and attach it to a Spannable through the shared
 * set method. All of them use the same exclusive flags.
 */
package com.welritor.android.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Puts one span over [start, end) of the text.
 */
public class TextSpannableStringUtils {

    private static void set(Spannable text, Object span, int start, int end) {
        // With EXCLUSIVE_EXCLUSIVE, text later inserted at start or end is not covered by the
        // span. Indexes outside the text, or start after end, make setSpan throw.
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * style takes the Typeface style constants, such as bold or italic.
     */
    public static void setStyleSpan(Spannable text, int style, int start, int end) {
        set(text, new StyleSpan(style), start, end);
    }

    public static void setForegroundColorSpan(Spannable text, int color, int start, int end) {
        set(text, new ForegroundColorSpan(color), start, end);
    }

    public static void setBackgroundColorSpan(Spannable text, int color, int start, int end) {
        set(text, new BackgroundColorSpan(color), start, end);
    }

    /**
     * proportion scales the text size, so 1.5f shows the range at 150% of the normal size.
     */
    public static void setRelativeSizeSpan(Spannable text, float proportion, int start, int end) {
        set(text, new RelativeSizeSpan(proportion), start, end);
    }
}
