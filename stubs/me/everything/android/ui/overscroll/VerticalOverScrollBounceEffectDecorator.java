/*
 * Stand-in for overscroll-decor (me.everything), which no registry serves: a drag past a scroll
 * view's top or bottom moves the view by half the drag and reports it; letting go moves it back.
 * No animation.
 */
package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.View;

import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter;

public class VerticalOverScrollBounceEffectDecorator implements View.OnTouchListener {

    private static final float DRAG_RATIO = 0.5f;

    private final ScrollViewOverScrollDecorAdapter mAdapter;
    private IOverScrollUpdateListener mListener;
    private int mState = IOverScrollState.STATE_IDLE;
    private float mStartY;
    private float mOffset;

    public VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter adapter) {
        mAdapter = adapter;
        adapter.getView().setOnTouchListener(this);
    }

    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float drag = event.getRawY() - mStartY;
                if (mState == IOverScrollState.STATE_IDLE) {
                    if (drag > 0 && mAdapter.isInAbsoluteStart()) {
                        mState = IOverScrollState.STATE_DRAG_START_SIDE;
                    } else if (drag < 0 && mAdapter.isInAbsoluteEnd()) {
                        mState = IOverScrollState.STATE_DRAG_END_SIDE;
                    } else {
                        return false;
                    }
                }
                // A drag back past the edge it started from ends at the edge.
                mOffset = mState == IOverScrollState.STATE_DRAG_START_SIDE ? Math.max(0, drag * DRAG_RATIO) : Math.min(0, drag * DRAG_RATIO);
                update(mState, mOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == IOverScrollState.STATE_IDLE) {
                    return false;
                }
                // Here bounce-back and idle are reported back to back and the view snaps to rest
                // at once, unlike the library, which animates the view back, reports each animated
                // offset and reports idle only when the animation ends.
                update(IOverScrollState.STATE_BOUNCE_BACK, mOffset);
                update(IOverScrollState.STATE_IDLE, 0);
                return true;
            default:
                return false;
        }
    }

    private void update(int state, float offset) {
        mState = state;
        mAdapter.getView().setTranslationY(offset);
        if (mListener != null) {
            mListener.onOverScrollUpdate(this, state, offset);
        }
    }
}
