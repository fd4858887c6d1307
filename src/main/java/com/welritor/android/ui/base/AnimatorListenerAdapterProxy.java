/*
 * Bridges the platform end callback to an overload taking Object; the other
 * AnimatorListenerAdapter callbacks keep their empty defaults.
 */
package com.welritor.android.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for both platform animators and AnimationCompat's proxies: unless
 * onAnimationEnd(Animator) is overridden, the end is also reported to onAnimationEnd(Object),
 * whose argument a proxy equals().
 */
public class AnimatorListenerAdapterProxy extends AnimatorListenerAdapter {

    @Override
    public void onAnimationEnd(Animator animation) {
        // The cast selects the Object overload; without it the call would recurse into this
        // method.
        onAnimationEnd((Object) animation);
    }

    public void onAnimationEnd(Object animation) {
    }
}
