/*
 * Static UI helpers: brace highlighting for text, closing the app, color math and checking numeric
 * strings. A time zone and two time values are set up once when the class loads.
 */
package com.welritor.erp.library.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.utils.ParserUtils;

import java.util.TimeZone;

public class UiUtils {

    public static TimeZone brusselsTimeZone;

    static {
        brusselsTimeZone = TimeZone.getTimeZone("Europe/Brussels");
    }

    /**
     * Both values are parsed once, when the class loads, through ParserUtils.
     */
    public final static long startTime = ParserUtils.parseTime("2010-11-15T08:00:00.000+01:00");
    public final static long endTime = ParserUtils.parseTime("2010-11-19T12:50:00.000+01:00");

    /**
     * The {@link StyleSpan} that should be used when brace highlighting is in use.
     */
    private static StyleSpan boldStyle = new StyleSpan(android.graphics.Typeface.BOLD);

    /**
     * The {@link ForegroundColorSpan} that should be used when brace highlighting is in use.
     */
    private static ForegroundColorSpan highlightColorSpan = new ForegroundColorSpan(0xFF3F51B5);

    /**
     * When applying brace highlighting, the method will remove the braces from the string, as well as
     * highlighting the part between braces in a bold, colored font.
     *
     * @param token The string that may contain qualifier tags.
     * @return A {@link android.text.Spannable} instance containing the styled text without the braces.
     */
    public static Spannable applyBraceHighlight(String token) {
        // Indexes into ssb lag behind token by currentDeleteOffset, which grows by 2 for each
        // brace pair removed. For "a{bc}d", the braces at 1 and 4 are deleted, leaving "abcd", and
        // span [1,3) covers "bc".
        SpannableStringBuilder ssb = new SpannableStringBuilder(token);

        int currentDeleteOffset = 0;
        int endBrace = -1;
        int currentStartIndex;
        // The search always runs on the unchanged token, resuming from the last closing brace
        // found.
        while ((currentStartIndex = token.indexOf('{', endBrace)) != -1) {
            // Strip the brace
            endBrace = token.indexOf('}', currentStartIndex);

            ssb.delete(currentStartIndex - currentDeleteOffset, currentStartIndex - currentDeleteOffset + 1);
            // The first delete has already shifted everything left by one, which is why this index
            // subtracts one more.
            ssb.delete(endBrace - currentDeleteOffset - 1, endBrace - currentDeleteOffset);

            ssb.setSpan(boldStyle, currentStartIndex - currentDeleteOffset,
                    endBrace - currentDeleteOffset - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(highlightColorSpan, currentStartIndex - currentDeleteOffset,
                    endBrace - currentDeleteOffset - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            currentDeleteOffset += 2;
        }

        return ssb;
    }

    public static void exitApp(final Activity activity) {
        FacadeLogin.refreshFacades(activity);
        activity.finish();
        // finish runs first, then the process kills itself, ending every activity and thread of
        // the app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Keeps the hue but sets saturation to full and value to half; for example, a light pink
     * becomes a dark red.
     */
    public static int makeDarkColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = 1.0f;
        hsv[2] = 0.5f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales each RGB channel by factor and rounds it, and also scales alpha only when adjustAlpha
     * is true; with red 200 and factor 0.75, red becomes 150.
     */
    public static int adjustColor(int color, float factor, boolean adjustAlpha) {
        return Color.argb(adjustAlpha ? Math.round(Color.alpha(color) * factor) : Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }

    public static int dimColor(int color) {
        return adjustColor(color, 0.75f, false);
    }

    private static final int[] actionBarSizeAttrs = new int[]{com.welritor.erp.library.R.attr.actionBarSize};

    /**
     * Rejects empty strings, any "-", and a leading or trailing "."; a leading "0" is allowed only
     * as "0" itself or as "0." followed by digits. So "0" and "0.5" pass, while "05", ".5", "5."
     * and "-3" fail.
     */
    public static boolean isValidNumber(String number) {
        boolean validate = !TextUtils.isEmpty(number) && number.indexOf("-") < 0;
        return validate && !number.startsWith(".") && !number.endsWith(".") && !number.startsWith("-.") && (!number.startsWith("0") || (number.startsWith("0.") || number.length() <= 1));
    }
}
