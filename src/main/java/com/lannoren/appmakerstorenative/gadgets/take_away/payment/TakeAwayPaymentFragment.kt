package com.lannoren.appmakerstorenative.gadgets.take_away.payment

import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * The take-away payment screen (its payment work is the checkout's): the gadget, the payment
 * method's alias and the delivery address in its arguments.
 */
class TakeAwayPaymentFragment : Fragment() {

    /** The Midtrans payment token answer. */
    class MidtransResponse

    companion object {
        const val ARG_PAYMENT_SOLUTION = "arg_payment_solution"
        const val ARG_DELIVERY_ADDRESS = "arg_delivery_address"

        fun newInstance(gadgetId: Long, paymentSolution: String, deliveryAddress: String?): TakeAwayPaymentFragment {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putString(ARG_PAYMENT_SOLUTION, paymentSolution)
            args.putString(ARG_DELIVERY_ADDRESS, deliveryAddress)
            val fragment = TakeAwayPaymentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
