/*
 * Stand-in for overscroll-decor (me.everything), which no registry serves: the states that its
 * update listener reports.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollState {
    int STATE_IDLE = 0;
    /** Dragged past the top. */
    int STATE_DRAG_START_SIDE = 1;
    /** Dragged past the bottom. */
    int STATE_DRAG_END_SIDE = 2;
    /** Let go: the view goes back. */
    int STATE_BOUNCE_BACK = 3;
}
