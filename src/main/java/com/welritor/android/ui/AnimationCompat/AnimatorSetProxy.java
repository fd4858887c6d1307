/*
 * Wraps one platform AnimatorSet that is created with the proxy and never replaced. playTogether
 * unwraps each ObjectAnimatorProxy to its animator, and the other methods forward straight to the
 * set.
 */
package com.welritor.android.ui.AnimationCompat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

import com.welritor.android.ui.base.AnimatorListenerAdapterProxy;

/**
 * A platform AnimatorSet behind the proxy API; it equals() the set it wraps, which is what its
 * listeners receive.
 */
public class AnimatorSetProxy {

    private final AnimatorSet animatorSet = new AnimatorSet();

    public void playTogether(ObjectAnimatorProxy... items) {
        // The platform set only takes Animator instances, so each proxy's inner ObjectAnimator is
        // copied into a plain array first.
        Animator[] animators = new Animator[items.length];
        for (int a = 0; a < items.length; a++) {
            animators[a] = items[a].animator;
        }
        animatorSet.playTogether(animators);
    }

    public AnimatorSetProxy setDuration(long duration) {
        animatorSet.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
    }

    public void addListener(AnimatorListenerAdapterProxy listener) {
        animatorSet.addListener(listener);
    }

    public void start() {
        animatorSet.start();
    }

    public void cancel() {
        animatorSet.cancel();
    }

    @Override
    public boolean equals(Object obj) {
        // Two proxies are equal when they wrap the same set. A proxy also equals the raw set it
        // wraps, so a listener handed the platform set can match it with proxy.equals(animation).
        if (obj instanceof AnimatorSetProxy) {
            return animatorSet == ((AnimatorSetProxy) obj).animatorSet;
        }
        return animatorSet == obj;
    }

    @Override
    public int hashCode() {
        // Uses the wrapped set's hash, so two proxies of the same set hash alike.
        return animatorSet.hashCode();
    }
}
