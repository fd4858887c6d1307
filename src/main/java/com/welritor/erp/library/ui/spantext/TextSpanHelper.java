/*
 * Static builders for styled placeholder text. colorText colors a whole string and sets its style
 * to normal; nullText draws "NULL" struck through in a given color. The orPlaceholder helpers
 * return the given text unless it is null or empty, in which case they return that "NULL".
 */
package com.welritor.erp.library.ui.spantext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

public class TextSpanHelper {

    public static SpannableString emptyPlaceholder() {
        // A tab-padded dash styled by colorText.
        return colorText("\t-\t", 0x44000000);
    }

    public static SpannableString colorText(String text, int color) {
        int length = text.length();
        SpannableString sp = new SpannableString(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        // EXCLUSIVE_EXCLUSIVE keeps the span from extending over text inserted at either end.
        sp.setSpan(fcs, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan ss = new StyleSpan(Typeface.NORMAL);
        sp.setSpan(ss, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    public static CharSequence nullText(int color) {
        SpannableString sp = new SpannableString("NULL");
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // Both spans cover indices 0 to 4, the full length of "NULL".
        sp.setSpan(strikethroughSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        sp.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public static CharSequence orPlaceholder(CharSequence text) {
        return TextUtils.isEmpty(text) ? nullText(0x60000000) : text;
    }

    public static CharSequence orPlaceholderColor(CharSequence text, int color) {
        return TextUtils.isEmpty(text) ? nullText(color) : text;
    }

}
