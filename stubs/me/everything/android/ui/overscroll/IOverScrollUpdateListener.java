/*
 * Stand-in for overscroll-decor (me.everything), which no registry serves: hears each state and
 * offset of an over-scroll.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    /**
     * The library passes its IOverScrollDecor interface here, not this concrete class.
     */
    void onOverScrollUpdate(VerticalOverScrollBounceEffectDecorator decor, int state, float offset);
}
