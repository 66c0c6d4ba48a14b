/*
 * Shows an email subscription form for a gadget and sends the entered address to the server.
 * onCreateView attaches an empty check and an email-format check to the single input field. The
 * button listener sends only when validation passes and a connection check succeeds.
 * subscribeEmail then builds a CreateEmailListItemRequest from gadgetId and the address, and runs
 * it on spiceManager.
 */
package com.lannoren.appmakerstorenative.gadgets.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.CreateEmailListItemRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.rengwuxian.materialedittext.MaterialEditText

class EmailMainFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_gadget_email_main_layout, container, false)

        val btnSubscribe = root.findViewById<Button>(R.id.email_subscribe)
        val etEmail: MaterialEditText = root.findViewById(R.id.email_email)

        //додаєм валідацію
        val mMetMassValidator = METMassValidator()
        // Both validators are registered on the same field and run together by validate() at click
        // time, so an empty input and a malformed address each block the request.
        mMetMassValidator.add(etEmail, METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))
        mMetMassValidator.add(etEmail, METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)))

        btnSubscribe.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The && short-circuits, so connectivity is checked only after validation
                // succeeds. If either check fails, the click does nothing further here.
                if (mMetMassValidator.validate() && CheckInternetConnection.isConnected(activity)) {
                    KeyboardUtil.hide(etEmail)

                    // The address is sent exactly as typed, with no trimming.
                    subscribeEmail(etEmail.text.toString())
                }
            }
        })

        return root
    }

    private fun subscribeEmail(email: String) {
        val request = CreateEmailListItemRequest(gadgetId, email)

        // Both callbacks go through showError and differ only in the string resource shown.
        spiceManager.execute(request, object : RequestListener<CreateEmailListItemRequest>() {
            override fun onRequestFailure(throwable: Throwable) {
                showError(R.string.email_error_list_created)
            }

            override fun onRequestSuccess(result: CreateEmailListItemRequest?) {
                showError(R.string.email_success_list_created)
            }
        })
    }
}
