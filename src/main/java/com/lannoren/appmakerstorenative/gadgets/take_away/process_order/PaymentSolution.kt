/*
 * Models one payment option as an alias and a display name. toString returns the name, or an empty
 * string when the name is null, so the object can be shown as it is in list adapters. The
 * companion holds the known alias strings and maps each one to its localized name. It also groups
 * INVOICE, CASH, CARD_DELIVERY and CARD_PHONE as offline.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.content.Context
import com.lannoren.appmakerstorenative.R

class PaymentSolution (var alias: String? = null, var name: String? = null) {

    override fun toString(): String {
        return name ?: ""
    }

    companion object {
        const val MIDTRANS = "midtrans"
        const val PAYPAL = "paypal"
        const val POINTS = "points"
        const val STRIPE = "stripe"
        const val CASH = "cash"
        const val CARD_DELIVERY = "card_delivery"
        const val AUTHORIZENET = "authorizenet"
        const val CARD_PHONE = "card_phone"
        const val INVOICE = "invoice"

        /**
         * Any alias not listed here returns null, so callers must handle a missing name.
         */
        fun getPaymentSolutionNameByType(context: Context, type: String) = when(type) {
            MIDTRANS -> context.getString(R.string.take_away_payment_names_midtrans)
            PAYPAL -> context.getString(R.string.take_away_payment_names_paypal)
            POINTS -> context.getString(R.string.take_away_payment_names_points)
            STRIPE -> context.getString(R.string.take_away_payment_names_stripe)
            CASH -> context.getString(R.string.take_away_payment_names_cash)
            CARD_DELIVERY -> context.getString(R.string.take_away_payment_names_card_delivery)
            AUTHORIZENET -> context.getString(R.string.take_away_payment_names_auth_net)
            CARD_PHONE -> context.getString(R.string.take_away_payment_names_card_phone)
            INVOICE -> context.getString(R.string.take_away_payment_names_invoice)
            else -> null
        }

        /**
         * MIDTRANS, PAYPAL, POINTS, STRIPE and AUTHORIZENET are not in this list.
         */
        val offlineList = listOf(INVOICE, CASH, CARD_DELIVERY, CARD_PHONE)
    }
}
