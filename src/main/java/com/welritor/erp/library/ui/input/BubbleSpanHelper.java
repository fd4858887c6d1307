/*
 * Turns ordered key/value maps into a SpannableStringBuilder of bubble image spans, and also
 * normalizes H:M:S time strings. Each map entry becomes one DataSelectBubble span laid over a
 * two-character "<<" placeholder and followed by a space, so every bubble takes three characters
 * of the result. In single mode the number of trailing '#' on the key picks the bubble style
 * through createBubbleSpan; in double mode every bubble uses the normal style. The time helpers
 * work as a chain: normalizeTime splits the text, parseTimeField reads each field, and formatTime
 * zero-pads them back.
 */
package com.welritor.erp.library.ui.input;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.components.DataSelectBubble;

import java.util.LinkedHashMap;
import java.util.Map;

public class BubbleSpanHelper {
    public static SpannableStringBuilder buildBubbles(LinkedHashMap<String, CharSequence> doubleTags, boolean isDouble) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        // A null or empty map gives an empty builder, which BillBodyDetailCell treats as having no
        // value.
        if (doubleTags != null && doubleTags.size() > 0) {
            for (Map.Entry<String, CharSequence> entry : doubleTags.entrySet()) {
                String first = entry.getKey();
                CharSequence text;
                if (isDouble) {
                    // Double mode wraps the key in '#' and joins it straight to the value: key
                    // "Qty##" with value "5" gives "#Qty#5", where single mode gives "Qty:5".
                    text = joinText(String.format("#%s#", stripTrailingHashes(first)), entry.getValue());
                } else {
                    text = joinTextWithSeparator(stripTrailingHashes(first), entry.getValue(), ":");
                }
                DataSelectBubble.BubbleImageSpan bubbleImageSpan;
                if (!isDouble) {
                    // The unstripped key is passed here because its count of trailing '#' selects
                    // the style.
                    bubbleImageSpan = createBubbleSpan(first, text);
                } else {
                    bubbleImageSpan = DataSelectBubble.createBubbleImageSpan(text, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_normal, Integer.MIN_VALUE);
                }
                // Entries whose span comes back null add nothing, not even the trailing space.
                if (bubbleImageSpan != null) {
                    builder.append("<<");
                    // The span covers only the two placeholder characters, and EXCLUSIVE_EXCLUSIVE
                    // keeps it from growing when text is appended next to it.
                    builder.setSpan(bubbleImageSpan, builder.length() - 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(" ");
                }
            }
        }
        return builder;
    }

    public static DataSelectBubble.BubbleImageSpan createBubbleSpan(String first, CharSequence text) {
        // Suffixes are tested longest first because a key ending in "####" also ends in "###" and
        // "##"; testing "##" first would give every hashed key the primary style. Keys with one or
        // no trailing '#' get the normal style.
        if (first.endsWith("####")) {
            return DataSelectBubble.createBubbleImageSpan(text, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_error, -14606047);
        } else if (first.endsWith("###")) {
            return DataSelectBubble.createBubbleImageSpan(text, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_blue, -14606047);
        } else if (first.endsWith("##")) {
            return DataSelectBubble.createBubbleImageSpan(text, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_primary, -14606047);
        } else {
            return DataSelectBubble.createBubbleImageSpan(text, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_normal, Integer.MIN_VALUE);
        }
    }


    private static CharSequence joinText(CharSequence key, CharSequence val) {
        return joinTextWithSeparator(key, val, null);
    }

    private static CharSequence joinTextWithSeparator(CharSequence key, CharSequence val, String separator) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(key);
        if (!TextUtils.isEmpty(separator)) {
            builder.append(separator);
        }
        builder.append(val);
        return builder;
    }

    /**
     * Only values below 10 get a leading zero, so 7 gives "07" and 12 stays "12".
     */
    private static String padTwoDigits(int n) {
        return (n < 10) ? "0" + n : String.valueOf(n);
    }

    public static String formatTime(int h, int m, int s) {
        return String.format("%s:%s:%s", padTwoDigits(h), padTwoDigits(m), padTwoDigits(s));
    }

    public static String normalizeTime(String text) {
        if (!TextUtils.isEmpty(text)) {
            // split drops trailing empty fields, so "1:2:" yields two parts and falls through to
            // "00:00:00", while "9:5:30" gives "09:05:30".
            String[] f = text.split("\\:");
            if (f != null && f.length == 3) {
                int h = parseTimeField(f[0]);
                int m = parseTimeField(f[1]);
                int s = parseTimeField(f[2]);
                return formatTime(h, m, s);
            }
        }
        return formatTime(0, 0, 0);
    }

    public static int parseTimeField(String text) {
        if (!TextUtils.isEmpty(text)) {
            // A two-character field with a leading zero, such as "07", is cut to "7" before
            // parsing; empty or non-numeric text reads as 0.
            if (text.length() == 2 && text.startsWith("0")) {
                text = text.substring(1, 2);
            }
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public static SpannableStringBuilder buildPairBubbles(LinkedHashMap<String, Pair<CharSequence, CharSequence>> tag, boolean isDouble) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        if (tag != null && tag.size() > 0) {
            for (Map.Entry<String, Pair<CharSequence, CharSequence>> entry : tag.entrySet()) {
                // Unlike buildBubbles, the key is never shown here; it only picks the style in
                // single mode.
                String first = entry.getKey();
                Pair<CharSequence, CharSequence> pair = entry.getValue();
                // joinTextWithSeparator skips an empty separator just as it skips null, so double
                // mode joins the pair's two parts directly.
                String separator = isDouble ? "" : ":";
                CharSequence text = joinTextWithSeparator(pair.first, pair.second, separator);
                DataSelectBubble.BubbleImageSpan bubbleImageSpan;
                if (!isDouble) {
                    bubbleImageSpan = createBubbleSpan(first, text);
                } else {
                    bubbleImageSpan = DataSelectBubble.createBubbleImageSpan(text, R.layout.layout_data_select_bubble, R.drawable.data_select_bubble_normal, Integer.MIN_VALUE);
                }
                if (bubbleImageSpan != null) {
                    builder.append("<<");
                    builder.setSpan(bubbleImageSpan, builder.length() - 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(" ");
                }
            }
        }
        return builder;
    }

    public static String stripTrailingHashes(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // Removes every trailing '#', so "a###" becomes "a" and "###" becomes the empty string.
        while (input.endsWith("#")) {
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    public static boolean endsWithHash(String input) {
        return input != null && input.endsWith("#");
    }
}
