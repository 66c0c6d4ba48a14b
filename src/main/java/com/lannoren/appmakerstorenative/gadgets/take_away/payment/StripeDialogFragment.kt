/*
 * Shows a dialog that cannot be cancelled, in which the user enters card details, and turns them
 * into a Stripe token. It reports the result to its target fragment with
 * STRIPE_DIALOG_REQUEST_CODE: the token id if it succeeds, or a cancel. Create it with newInstance
 * so the publishable key is in its arguments. A Purchase tap checks the card, disables the
 * controls and asks Stripe for a token in the background. The error callback shows a message and
 * re-enables the controls so the user can retry. The success callback passes the token on and
 * closes the dialog.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.utils.Toaster
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget

class StripeDialogFragment : BaseDialogFragment(), View.OnClickListener {

    private var btnPurchase: Button? = null
    private var btnCancel: Button? = null
    private var cardInputWidget: CardMultilineWidget? = null
    private var progressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_stripe_dialog, container, false)

        btnPurchase = view.findViewById<View>(R.id.btnPurchase) as Button
        btnCancel = view.findViewById<View>(R.id.btnCancel) as Button
        cardInputWidget = view.findViewById(R.id.cardInputWidget)
        progressBar = view.findViewById(R.id.progressBar)

        btnPurchase!!.setOnClickListener(this)
        btnCancel!!.setOnClickListener(this)

        // Turning cancelling off means back presses and outside taps do nothing, so the two
        // buttons are the only ways out. Cancel always reports RESULT_CANCELED before the dialog
        // closes.
        dialog.setTitle(getString(R.string.take_away_stripe_dialog_title))
        isCancelable = false
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnPurchase -> retrieveToken()
            R.id.btnCancel -> sendResultToActivity(null)
        }
    }

    private fun retrieveToken() {
        // If the widget gives no card, or validateCard fails, the tap does nothing: no message
        // appears and the buttons stay enabled.
        cardInputWidget!!.card?.let { card ->
            if (card.validateCard()) {
                // The forced unwrap needs arguments, which newInstance sets. A fragment created
                // any other way throws here.
                val stripePublishableKey = arguments!!.getString(STRIPE_PUBLISHABLE_KEY_ARG)
                val stripe = Stripe(activity!!, stripePublishableKey)

                // Disabled before the request so a second tap cannot start a second token request,
                // nor a cancel come before its answer, while the first is in flight.
                enableButtons(false)

                stripe.createToken(card, object : TokenCallback {
                    // The dialog stays open on error, and the controls are re-enabled so the user
                    // can fix the card and tap Purchase again.
                    override fun onError(error: java.lang.Exception) {
                        Toaster.showError(activity, error.localizedMessage)
                        enableButtons(true)
                    }

                    override fun onSuccess(token: Token) {
                        sendResultToActivity(token)
                        enableButtons(true)
                    }
                })
            }
        }
    }

    private fun enableButtons(enable: Boolean) {
        if (enable) {
            progressBar!!.visibility = View.INVISIBLE
            cardInputWidget!!.isEnabled = true
            btnPurchase!!.isEnabled = true
            btnCancel!!.isEnabled = true
        } else {
            progressBar!!.visibility = View.VISIBLE
            cardInputWidget!!.isEnabled = false
            btnPurchase!!.isEnabled = false
            btnCancel!!.isEnabled = false
        }
    }

    /**
     * A non-null token gives RESULT_OK with the token id under STRIPE_TOKEN_ARG. Null gives
     * RESULT_CANCELED with no intent. The result is passed by calling onActivityResult on the
     * target fragment directly. If no target is set, nothing is delivered, but the dialog still
     * closes.
     */
    private fun sendResultToActivity(token: Token?) {
        token?.let {
            val intent = Intent()
            intent.putExtra(STRIPE_TOKEN_ARG, token.id)
            targetFragment?.onActivityResult(STRIPE_DIALOG_REQUEST_CODE, Activity.RESULT_OK, intent)
        } ?: let {
            targetFragment?.onActivityResult(STRIPE_DIALOG_REQUEST_CODE, Activity.RESULT_CANCELED, null)
        }

        dismiss()
    }

    companion object {
        /**
         * The target fragment matches this request code in onActivityResult to tell this dialog's
         * result apart from others.
         */
        val STRIPE_DIALOG_REQUEST_CODE = 784583
        val STRIPE_PUBLISHABLE_KEY_ARG = "stripe_publishable_key_arg"
        val STRIPE_TOKEN_ARG = "stripe_token_arg"

        fun newInstance(publishableKey: String): StripeDialogFragment {
            val args = Bundle()
            args.putString(STRIPE_PUBLISHABLE_KEY_ARG, publishableKey)

            val fragment = StripeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
