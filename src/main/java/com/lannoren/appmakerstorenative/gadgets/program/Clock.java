/*
 * Writes the current medium-format date and time into a text view. Each tick reschedules itself on
 * the Handler, so the text changes on every minute boundary. startClock and stopClock start and
 * stop the ticking.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.os.Handler;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows the current date and time in a text view, refreshed every minute while started.
 */
public class Clock {

    private static final long MINUTE = 60 * 1000L;

    private final TextView mTextView;
    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            mTextView.setText(DateFormat.getMediumDateFormat(mTextView.getContext()).format(new Date(now)) + " "
                    + DateFormat.getTimeFormat(mTextView.getContext()).format(new Date(now)));
            // Waits until the next whole minute. For example, at 15 000 ms past a minute the next
            // tick comes 45 000 ms later.
            mHandler.postDelayed(this, MINUTE - now % MINUTE);
        }
    };

    public Clock(TextView textView) {
        mTextView = textView;
    }

    public void startClock() {
        // Removing any pending tick first keeps repeated starts from running two tick chains.
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }

    public void stopClock() {
        mHandler.removeCallbacks(mTick);
    }
}
