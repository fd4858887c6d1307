/*
 * Helpers for search screens. highlightMatch colours the matched range of a string through
 * AndroidUtilities.replaceTags, and isValidNumber screens numeric text.
 */
package com.welritor.erp.chain.ui;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.hyphenate.chatuidemo.core.SearchElement;
import com.welritor.android.AndroidUtilities;

public class SearchUtils {
    public static CharSequence highlightMatch(String input, SearchElement match) {
        CharSequence highlightInput = input;
        int from = match.startIndex;
        int to = match.endIndex;
        // For example, "apple" with start 1 and end 3 becomes "a", then "pp" coloured, then "le".
        // A range outside the string returns the input unstyled.
        if (from >= 0 && to <= input.length()) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (from != 0) {
                spannableStringBuilder.append(input.substring(0, from));
            }
            spannableStringBuilder.append(AndroidUtilities.replaceTags("<c#ff4d83b3>" + input.substring(from, to) + "</c>"));
            if (to != input.length()) {
                spannableStringBuilder.append(input.substring(to, input.length()));
            }
            highlightInput = spannableStringBuilder;
        }
        return highlightInput;
    }

    public static boolean isValidNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Any minus sign, a leading or trailing dot, or a leading zero not followed by "." rejects
        // the text. For example, "0" and "0.5" pass, while "05" and "5." fail.
        if (number.indexOf("-") >= 0 || number.startsWith(".") || number.endsWith(".")
                || number.startsWith("-.") || (number.startsWith("0") && !number.startsWith("0.") && number.length() > 1)) {
            return false;
        }
        return true;
    }
}
