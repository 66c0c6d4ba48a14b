/*
 * Shows the payment method and delivery address passed in its arguments and places the order when
 * the pay button is pressed. For PaymentSolution.STRIPE a StripeDialogFragment is shown with this
 * fragment as its target, and the token it returns reaches purchase through onActivityResult.
 * Methods outside the named four call purchase at once without a token. purchase disables the
 * button until the request ends, and success moves the host to its history tab. Create the
 * fragment with newInstance: the getters read its arguments with !! and would throw without them.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.AppCredentials
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayPurchaseRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.PaymentSolution
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * The last step of an order: its payment method and delivery address, and the button that places
 * it. A card is paid through Stripe's dialog first; PayPal, Midtrans and Authorize.net are billing
 * services that cannot be reached here, so they answer unpaid and place nothing.
 */
class TakeAwayPaymentFragment : TakeAwayBaseFragment(), View.OnClickListener {

    /**
     * The argument is read on each use and throws if newInstance did not set it.
     */
    private val paymentSolution: String
        get() = arguments!!.getString(ARG_PAYMENT_SOLUTION)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            if (isPoppingBackStack) null else inflater.inflate(R.layout.fragment_gadget_take_away_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.take_away_payment_solution))
        view.findViewById<TextView>(R.id.tvPaymentSolution).text = getString(R.string.take_away_payment_solution) + ": " +
                PaymentSolution.getPaymentSolutionNameByType(activity!!, paymentSolution)
        // A null address leaves the address row hidden.
        arguments!!.getString(ARG_DELIVERY_ADDRESS)?.let {
            val tvDeliveryAddress = view.findViewById<TextView>(R.id.tvDeliveryAddress)
            tvDeliveryAddress.text = getString(R.string.address) + ": " + it
            tvDeliveryAddress.visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.btnPay).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Any method other than the four named below places the order at once, with no token.
        when (paymentSolution) {
            PaymentSolution.STRIPE -> {
                val dialog = StripeDialogFragment.newInstance(AppCredentials.getInstance()?.stripePublishableKey ?: "")
                // The target fragment is what lets the dialog's result come back to
                // onActivityResult under STRIPE_DIALOG_REQUEST_CODE.
                dialog.setTargetFragment(this, StripeDialogFragment.STRIPE_DIALOG_REQUEST_CODE)
                dialog.show(fragmentManager, StripeDialogFragment::class.java.name)
            }
            PaymentSolution.PAYPAL, PaymentSolution.MIDTRANS, PaymentSolution.AUTHORIZENET ->
                showError(R.string.take_away_payment_not_completed)
            else -> purchase(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled dialog or missing data places nothing, and the button stays enabled.
        if (requestCode == StripeDialogFragment.STRIPE_DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            purchase(data.getStringExtra(StripeDialogFragment.STRIPE_TOKEN_ARG))
        }
    }

    /** Places the order; once placed, the order history shows it. */
    private fun purchase(stripeToken: String?) {
        startProgress()
        // The disabled button stops a second press from sending a second order while this one
        // runs. finished() enables it again in each of the three callbacks.
        view!!.findViewById<View>(R.id.btnPay).isEnabled = false
        // The reply type is only an error body. On success the screen reads nothing from it.
        spiceManager.execute(TakeAwayPurchaseRequest(activity, gadgetId, paymentSolution, stripeToken), object : ErrorRequestListener<ErrorResponse> {
            override fun onRequestSuccess(result: ErrorResponse?) {
                finished()
                Toaster.showShort(activity, R.string.take_away_order_placed)
                (activity as? BottomBarInteractionListener)?.openFragmentById(R.id.btnHistory)
            }

            override fun onRequestFailure(code: Int, response: ErrorResponse) {
                finished()
                // Shows the server's message when it sends one, and otherwise the general
                // not-completed text.
                showError(response.error?.message ?: getString(R.string.take_away_payment_not_completed))
            }

            override fun onNoNetwork() {
                finished()
                showError(R.string.error_no_connection)
            }
        })
    }

    private fun finished() {
        stopProgress(false)
        // The view is treated as optional here because the reply may arrive after the view is
        // destroyed.
        view?.findViewById<View>(R.id.btnPay)?.isEnabled = true
    }

    /** The Midtrans payment token answer. */
    class MidtransResponse

    companion object {
        private const val ARG_PAYMENT_SOLUTION = "arg_payment_solution"
        private const val ARG_DELIVERY_ADDRESS = "arg_delivery_address"

        fun newInstance(gadgetId: Long, paymentSolution: String, deliveryAddress: String?): TakeAwayPaymentFragment {
            val fragment = TakeAwayPaymentFragment()
            fragment.arguments = Bundle().apply {
                putLong("gadget_id", gadgetId)
                putString(ARG_PAYMENT_SOLUTION, paymentSolution)
                putString(ARG_DELIVERY_ADDRESS, deliveryAddress)
            }
            return fragment
        }
    }
}
