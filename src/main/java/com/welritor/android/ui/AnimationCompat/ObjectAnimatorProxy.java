/*
 * Holds one platform ObjectAnimator built by ofFloat. The field is package-visible so
 * AnimatorSetProxy can unwrap it.
 */
package com.welritor.android.ui.AnimationCompat;

import android.animation.ObjectAnimator;

/**
 * Holds a platform ObjectAnimator for AnimatorSetProxy.
 */
public class ObjectAnimatorProxy {

    final ObjectAnimator animator;

    private ObjectAnimatorProxy(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static ObjectAnimatorProxy ofFloat(Object target, String propertyName, float... values) {
        // The values go unchanged to ObjectAnimator.ofFloat, which animates the named property of
        // target.
        return new ObjectAnimatorProxy(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
