// Stand-in for the Hyphenate IM SDK's EasyUtils (not served): whether the calling activity is the only one left in its task.
package com.hyphenate.util;

import android.app.Activity;
import android.content.Context;

public class EasyUtils {
    public static boolean isSingleActivity(Context context) {
        // A context that is not an Activity always gives false here, where the SDK counts the
        // activities of the running task through ActivityManager.
        return context instanceof Activity && ((Activity) context).isTaskRoot();
    }
}
