package com.lannoren.appmakerstorenative.gadgets.take_away.payment;

import android.support.v4.app.Fragment;

/**
 * The take-away payment screen.
 */
public class TakeAwayPaymentFragment extends Fragment {

    /** The Midtrans payment token answer. */
    public static class MidtransResponse {
    }
}
