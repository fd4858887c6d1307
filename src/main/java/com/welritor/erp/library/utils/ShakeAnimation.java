/*
 * Builds a horizontal shake in which the view swings about 10 pixels each way seven times within
 * one second, as CycleInterpolator(7) repeats the move.
 */
package com.welritor.erp.library.utils;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class ShakeAnimation {
    public static Animation createShake() {
        TranslateAnimation shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        shakeAnimation.setDuration(1000);
        shakeAnimation.setInterpolator(new CycleInterpolator(7));
        return shakeAnimation;
    }
}
