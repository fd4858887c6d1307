/*
 * Thin static wrapper over StatService: the event methods send custom events, and the resume/pause
 * pairs mark the start and end of a page view.
 */
package com.welritor.erp.chain.navigation;

import android.content.Context;

import com.tencent.stat.StatService;

/**
 * Reports events and page views to the statistics service. A page is named by the caller or,
 * without a name, by the activity's class.
 */
public class Analytics {

    public static void trackEvent(Context context, String event) {
        StatService.trackCustomEvent(context, event);
    }

    public static void onEvent(Context context, String event) {
        StatService.trackCustomEvent(context, event);
    }

    public static void onResume(Context context) {
        // Names the page by the context's simple class name, so an activity MainActivity reports
        // page MainActivity; onPause must see the same context class to close that page.
        onResume(context, context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        onPause(context, context.getClass().getSimpleName());
    }

    public static void onResume(Context context, String page) {
        StatService.trackBeginPage(context, page);
    }

    public static void onPause(Context context, String page) {
        StatService.trackEndPage(context, page);
    }

    /**
     * For a page that reports only its start.
     */
    public static void onPageResume(Context context, String page) {
        StatService.trackBeginPage(context, page);
    }
}
