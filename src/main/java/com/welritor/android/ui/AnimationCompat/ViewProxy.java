/*
 * Static helpers that pass alpha, pivot and scale values unchanged to the same-named setters of
 * the given View. A null view throws NullPointerException.
 */
package com.welritor.android.ui.AnimationCompat;

import android.view.View;

/**
 * View property setters, done by the platform.
 */
public class ViewProxy {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setPivotX(View view, float value) {
        view.setPivotX(value);
    }

    public static void setPivotY(View view, float value) {
        view.setPivotY(value);
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }
}
