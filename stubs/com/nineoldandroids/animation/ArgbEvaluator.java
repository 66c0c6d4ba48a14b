/*
 * Stand-in for NineOldAndroids (com.nineoldandroids:library, a backport of Android's animation
 * API that MaterialEditText needs and that is not in the build's repository): the platform's
 * android.animation.ArgbEvaluator, which it backports.
 */
package com.nineoldandroids.animation;

public class ArgbEvaluator {

    private final android.animation.ArgbEvaluator mEvaluator = new android.animation.ArgbEvaluator();

    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return mEvaluator.evaluate(fraction, startValue, endValue);
    }
}
