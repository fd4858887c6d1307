/*
 * Pairs an ActionBarActivity with a Handler created when the helper is built. Instances come only
 * from the static create factory, because the constructor is private.
 */
package com.welritor.erp.library.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ActionBarHelper {

    private Handler handler;
    protected ActionBarActivity activity;

    private static final int[] stateCheckedSet = new int[]{android.R.attr.state_checked};
    private static final int[] emptyStateSet = new int[0];

    private ActionBarHelper(ActionBarActivity activity) {
        this.activity = activity;
        // new Handler() binds to the calling thread's Looper, so create must run on a thread that
        // has one, such as the main thread.
        handler = new Handler();
    }

    public static ActionBarHelper create(ActionBarActivity activity) {
        return new ActionBarHelper(activity);
    }

}
