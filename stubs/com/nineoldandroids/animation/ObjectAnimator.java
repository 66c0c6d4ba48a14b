/*
 * Stand-in for NineOldAndroids (com.nineoldandroids:library, a backport of Android's animation
 * API that MaterialEditText needs and that is not in the build's repository): the members
 * MaterialEditText calls, run by the platform's android.animation.ObjectAnimator, which it
 * backports.
 */
package com.nineoldandroids.animation;

public final class ObjectAnimator {

    private final android.animation.ObjectAnimator mAnimator;

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        mAnimator = animator;
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public ObjectAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void setFloatValues(float... values) {
        mAnimator.setFloatValues(values);
    }

    public void start() {
        mAnimator.start();
    }

    public void cancel() {
        mAnimator.cancel();
    }

    public void reverse() {
        mAnimator.reverse();
    }
}
