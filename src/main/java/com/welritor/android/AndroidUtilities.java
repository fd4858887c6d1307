/*
 * Static helpers shared by the UI: screen metrics, dp conversion and action bar sizes, posting to
 * the main thread, keyboard and focus handling, small view tweaks (some through reflection on
 * framework fields), cached asset typefaces, a small markup-to-span parser, and process, emulator,
 * Uri-path and network queries. The metrics fields are filled once when the class loads and again
 * on every checkDisplaySize call. dp, and through it the drawer and layout code, reads density
 * from them, so a stale density gives stale sizes everywhere. Resources come from
 * ApplicationLoader.applicationContext, with the system resources as the fallback.
 */
package com.welritor.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.log.FileLog;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class AndroidUtilities {

    /**
     * These are the values getNetWorkType returns and getNetWorkTypeDesc turns into labels.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * Guarded by its own monitor in getTypeface; it also holds the default typeface for paths that
     * failed to load.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();
    /**
     * Bound to the main looper, so everything posted through runOnUIThread runs on the main
     * thread, whichever thread posts it.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until isTablet first runs, then fixed for the life of the process; checkDisplaySize
     * does not reset it.
     */
    private static Boolean isTablet;

    public static float density = 1;
    public static Point displaySize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static int statusBarHeight = 0;

    static {
        // Runs at class load, which can happen before ApplicationLoader.onCreate; in that case the
        // metrics come from the system resources until checkDisplaySize is called again.
        checkDisplaySize();
    }

    private static Resources resources() {
        Context context = ApplicationLoader.applicationContext;
        // Until the application context is stored, the system resources stand in, and they do not
        // reflect the app's own configuration.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * Re-reads density, screen size and status bar height (after a configuration change).
     */
    public static void checkDisplaySize() {
        Resources res = resources();
        displayMetrics = res.getDisplayMetrics();
        density = displayMetrics.density;
        displaySize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // The status bar height is looked up by name among the platform's dimension resources; an
        // id of 0 means there is no such resource, and the height stays 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dp(float value) {
        // Zero short-cuts to 0; other values round up, so at density 1.5 dp(5) is ceil(7.5) = 8,
        // while dp(-5) is ceil(-7.5) = -7.
        return value == 0 ? 0 : (int) Math.ceil(density * value);
    }

    public static boolean isTablet() {
        if (isTablet == null) {
            // A smallest screen width of 600 dp or more counts as a tablet.
            isTablet = resources().getConfiguration().smallestScreenWidthDp >= 600;
        }
        return isTablet;
    }

    /**
     * Tablets always get 64 dp; phones get 48 dp in landscape and 56 dp otherwise.
     */
    public static int getCurrentActionBarHeight() {
        if (isTablet()) {
            return dp(64);
        }
        return dp(resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 48 : 56);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // Even a zero delay goes through the handler, so a caller already on the main thread has
        // the runnable run later, not inline.
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the view it is given, and that view
        // should be the focused one.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the view's window token, so it only has an effect while the view is
        // attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view; the soft keyboard is shown only when asked for (a hardware scanner types
     * into the field without it).
     */
    public static void requestFocus(View view, boolean showKeyboard) {
        if (showKeyboard) {
            showKeyboard(view);
        } else {
            view.requestFocus();
            hideKeyboard(view);
        }
    }

    public static void clearFocus(View view) {
        view.clearFocus();
        hideKeyboard(view);
    }

    public static void shakeTextView(final View view, final float x, final int num) {
        // Starting from num 0, six 50 ms moves alternate between dp(x) and dp(-x) (steps 0 to 5),
        // and each move starts from the previous one's end listener; at num 6 the view is put back
        // at 0 and the chain stops.
        if (num == 6) {
            view.setTranslationX(0);
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", dp(x));
        animator.setDuration(50);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After step 5 the direction no longer matters, so 0 is passed; step 6 resets the
                // translation instead of animating.
                shakeTextView(view, num == 5 ? 0 : -x, num + 1);
            }
        });
        animator.start();
    }

    /**
     * Makes the cursor follow the text colour instead of the theme's cursor drawable.
     */
    public static void clearCursorDrawable(EditText editText) {
        if (editText == null) {
            return;
        }
        // From API 29 the public setter is used and the method returns before the reflection path.
        if (Build.VERSION.SDK_INT >= 29) {
            editText.setTextCursorDrawable(null);
            return;
        }
        try {
            // On older versions a private TextView field is reached by reflection and set to 0; if
            // the field is missing or can't be written, the error is logged and the cursor is left
            // as it was.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.setInt(editText, 0);
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
    }

    public static void clearDrawableAnimation(View view) {
        // Only list views that have a selector are touched; jumpToCurrentState ends the selector's
        // running state transition at once.
        if (view instanceof AbsListView && ((AbsListView) view).getSelector() != null) {
            ((AbsListView) view).getSelector().jumpToCurrentState();
        }
    }

    public static void setListViewEdgeEffectColor(AbsListView listView, int color) {
        // Below API 29 this does nothing.
        if (Build.VERSION.SDK_INT >= 29) {
            listView.setEdgeEffectColor(color);
        }
    }

    public static void setProgressBarAnimationDuration(ProgressBar progressBar, int duration) {
        try {
            // Writes a private ProgressBar field by reflection; when the field can't be found or
            // written, the error is logged and the bar keeps its own duration.
            Field field = ProgressBar.class.getDeclaredField("mDuration");
            field.setAccessible(true);
            field.setInt(progressBar, duration);
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
    }

    /**
     * A typeface from the assets, loaded once; the default typeface when the asset can't be read.
     */
    public static Typeface getTypeface(String assetPath) {
        // The whole look-up-or-load runs under the lock, so two threads asking for the same path
        // load it only once.
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("tmessages", "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // The fallback is cached too, so a missing asset is logged once rather than on
                    // every call.
                    typeface = Typeface.DEFAULT;
                }
                typefaceCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static void setMaterialTypeface(TextView textView) {
        textView.setTypeface(getTypeface("fonts/rmedium.ttf"));
    }

    /**
     * Turns &lt;br&gt; into a line break, &lt;b&gt;..&lt;/b&gt; into bold and
     * &lt;c#AARRGGBB&gt;..&lt;/c&gt; into coloured text.
     */
    public static SpannableStringBuilder replaceTags(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Both break forms become newlines before parsing, so they are never treated as tags.
        String text = str.replace("<br>", "\n").replace("<br/>", "\n");
        int pos = 0;
        while (pos < text.length()) {
            // The text is scanned tag by tag: text before a recognised tag is copied plainly, the
            // tag's content gets the span, and scanning resumes after the closing tag.
            int open = text.indexOf('<', pos);
            if (open < 0) {
                break;
            }
            int tagEnd = text.indexOf('>', open);
            // With no '>' after the '<', the tag is empty and matches nothing, so the '<' is
            // copied as plain text.
            String tag = tagEnd < 0 ? "" : text.substring(open + 1, tagEnd);
            Object span = null;
            String close = null;
            if (tag.equals("b")) {
                span = new StyleSpan(Typeface.BOLD);
                close = "</b>";
            } else if (tag.startsWith("c#")) {
                try {
                    // substring(1) keeps the '#' that Color.parseColor expects; a value it rejects
                    // leaves close null, so the tag is kept as plain text.
                    span = new ForegroundColorSpan(Color.parseColor(tag.substring(1)));
                    close = "</c>";
                } catch (IllegalArgumentException ignored) {
                }
            }
            // Only the first closing tag after the opening one is used, and the content in between
            // is copied raw, so tags do not nest. For example, "x<b>y</b>z" gives "xyz" with only
            // y bold, and any tag inside y would stay as literal text.
            int closeAt = close == null ? -1 : text.indexOf(close, tagEnd);
            if (closeAt < 0) {
                // For an unrecognised or unclosed tag, everything up to and including the '<' is
                // copied and scanning resumes right after it, so the rest of the tag is read as
                // ordinary text.
                builder.append(text, pos, open + 1);
                pos = open + 1;
                continue;
            }
            builder.append(text, pos, open);
            int start = builder.length();
            builder.append(text, tagEnd + 1, closeAt);
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = closeAt + close.length();
        }
        // Copies whatever follows the last tag, or the whole text when it contains no '<'.
        builder.append(text, pos, text.length());
        return builder;
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list can't be read, the answer is true; the same holds when this pid is
        // not in the list.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // Only a process whose name equals the package name counts as the main one; any
                // other process of the app has a different name and gets false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    public static boolean isEmulator(Context context) {
        // True when any of these build properties carries one of the listed emulator markers.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /**
     * The file path behind a content or file Uri (gallery picks), or null when there is none.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Other Uris are queried for the media DATA column and the first row's value is
            // returned; an empty result, a missing column or any failure gives null.
            cursor = ApplicationLoader.applicationContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network and a network that is not yet
        // connected all count as NETWORK_NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than Wi-Fi and mobile reports NETWORK_OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_OTHER;
    }

    public static String getNetWorkTypeDesc(int type) {
        switch (type) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_MOBILE:
                return "MOBILE";
            case NETWORK_NONE:
                return "NONE";
            // Values outside the known constants are also labelled "OTHER".
            default:
                return "OTHER";
        }
    }
}
