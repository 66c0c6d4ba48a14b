/*
 * Runs the take-away order-processing screen as the view half of a presenter pair: it builds
 * drop-down, custom-field and payment-solution widgets from gadget settings, forwards clicks and
 * chooser results to the presenter, and renders the prices, discounts, taxes and delivery details
 * that the presenter pushes back. The lifecycle fixes the order of calls: onViewCreated attaches
 * the presenter and calls viewIsReady, and only afterwards does onActivityCreated hand it the
 * order taken from the fragment arguments. The drop-down holders, the custom field list and the
 * form validator are shared state. The init methods fill them, and the presenter later reads them
 * through the value getters and validation methods. Results come back by two routes: the discount
 * chooser and the user screens return through onActivityResult, while the delivery chooser, which
 * is pushed as a fragment, returns through onDeliveryChosen.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ShowUserActivity
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.realm.CustomOrderField
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.payment.TakeAwayPaymentFragment
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.METMassValidator.EmptyValidator
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.ThemedEditText
import com.rengwuxian.materialedittext.MaterialEditText
import android.support.v7.app.AlertDialog
import kotlinx.android.synthetic.main.fragment_gadget_take_away_cart_process_order.*

class TakeAwayProcessOrderFragment : TakeAwayBaseFragment(), View.OnClickListener,
        TakeAwayDeliveryChooserFragment.DeliveryChooserListener,
        TakeAwayProcessOrderView {

    // Set only by initPaymentSolutions. Until that runs, updatePaymentSolutionsSpinner cannot read
    // it, because a lateinit property throws when it is read before assignment.
    private lateinit var mAvailablePaymentSolutions: List<PaymentSolution>
    // Stays null until initAndShowCustomFields runs, and stays null when the settings carry no
    // custom fields. In that case getCustomFieldsValues returns null.
    private var mCustomFields: List<EditText>? = null
    // Holds one holder per drop-down in settings order. Pricing, value collection and validation
    // all walk this list, so it has to be rebuilt together with the views in initDropDowns.
    private val mDropDownHolders = ArrayList<DropDownHolder>()
    // Collects EditTexts paired with empty-checks. Obligatory custom fields and the mandatory text
    // block register here, and validateEditTexts runs them all at once.
    private val mValidator = METMassValidator()

    private val mPresenter: TakeAwayProcessOrderMvpPresenter = TakeAwayProcessOrderPresenter()

    // When isPoppingBackStack is set, no view is inflated; the support Fragment then does not call
    // onViewCreated, and onActivityCreated skips its setup too.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (isPoppingBackStack) {
            null
        } else {
            inflater.inflate(R.layout.fragment_gadget_take_away_cart_process_order, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        btnContinue.setOnClickListener(this)
        btnChooseDeliveryType.setOnClickListener(this)
        initFfgAppSettings()
        // Drops validators left over from an earlier view before the presenter can register fields
        // for the new one.
        mValidator.clear()

        // The view must be attached before viewIsReady, because the presenter answers by calling
        // back into the init and set methods here.
        mPresenter.attachView(this)
        mPresenter.viewIsReady()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!isPoppingBackStack) {
            setActionBarTitle()
            extractArgs()
        }
    }

    private fun extractArgs() {
        // newInstance always sets arguments, so this only fails if the fragment was created some
        // other way.
        val args = arguments!!
        val takeAwayCartItemsResponse = args.getParcelable<TakeAwayOrder>(TakeAwayProcessOrderFragment.TAKE_AWAY_CART_ITEMS_RESPONSE)
        mPresenter.initOrderFromArgs(takeAwayCartItemsResponse)
    }

    private fun setActionBarTitle() {
        val titleRes = if (applyFFG) R.string.process_order_ffg else R.string.process_order
        ActionBarUtils.setTitle(activity, getString(titleRes))
    }

    override fun getAdditionalTextBlock(): String = etBlockText.text.toString()

    override fun initDropDowns(settings: GadgetSettings) {
        val dropDowns = settings.takeAwayDropDowns
        // Needs the fragment to be attached; the '!!' throws otherwise.
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Both containers and the holder list are emptied together, so a repeated call rebuilds
        // the views instead of appending duplicates.
        llDropDowns.removeAllViews()
        llAdditionalFields.removeAllViews()
        mDropDownHolders.clear()

        for (realmDropDown in dropDowns) {
            val additionalSummary = inflater.inflate(R.layout.fragment_gadget_take_away_process_order_additional_field, llAdditionalFields, false)
            val dropDownView = inflater.inflate(R.layout.spinner_with_title, llDropDowns, false)
            // copyFromRealm returns an unmanaged copy, which the holder can keep and read without
            // staying tied to the Realm instance.
            val dropDown = realm.copyFromRealm(realmDropDown)
            // Every selection change calls back into the presenter, so totals are recomputed as
            // soon as an option is picked.
            val dropDownHolder = DropDownHolder(additionalSummary, dropDownView, dropDown, currency) { mPresenter.onOptionsValuesChanged() }
            mDropDownHolders.add(dropDownHolder)

            // Each drop-down adds two views: the spinner to the chooser area and a summary row
            // that shows the chosen option and its amount.
            llDropDowns.addView(dropDownView)
            llAdditionalFields.addView(additionalSummary)
        }
    }

    override fun showAdditionalDiscountsChooser() {
        btnAdditionalDiscount.visibility = View.VISIBLE
        btnAdditionalDiscount.setOnClickListener(this)
        tvAdditionalDiscountLabel.text = getString(R.string.additional_discount) + ":"
    }

    override fun setAdditionalDiscountText(discountValue: String) {
        tvAdditionalDiscount.text = discountValue
    }

    override fun setAdditionalDiscountVisible(visible: Boolean) {
        if (visible) {
            tvAdditionalDiscount.visibility = View.VISIBLE
            tvAdditionalDiscountLabel.visibility = View.VISIBLE
        } else {
            tvAdditionalDiscount.visibility = View.GONE
            tvAdditionalDiscountLabel.visibility = View.GONE
        }
    }

    override fun hideDeliveryTypes() {
        tvDeliveryTypeTitle.visibility = View.GONE
        btnChooseDeliveryType.visibility = View.GONE
    }

    // Returns the summed price of the selected options on the drop-downs that apply. A drop-down
    // applies when it is not delivery-related, or when it is and isDelivery is true; the others
    // are hidden and add nothing. Example: holder A is unrelated with a chosen price of 2.5, and
    // holder B is delivery-related with 4. With isDelivery=false the method shows A, hides B and
    // returns 2.5. With isDelivery=true it returns 6.5. A visible holder with no selection shows
    // 0.
    override fun updateDropDownsAndGetAmount(isDelivery: Boolean):Double {
        var priceWithDropDowns = 0.0
        for (holder in mDropDownHolders) {
            val related = holder.taDropDown.isDeliveryRelated
            // Reads as (isDelivery && related) || !related, because && binds tighter than ||.
            if (isDelivery && related || !related) {
                holder.setVisible(true)
                if (holder.selectedOption != null) {
                    val selectedOption = holder.selectedOption
                    priceWithDropDowns += selectedOption!!.price.toDouble()
                    holder.setAmount(selectedOption.price)
                    holder.setLabel(selectedOption.option)
                } else {
                    holder.setAmount(0f)
                }
            } else {
                holder.setVisible(false)
            }
        }
        return priceWithDropDowns
    }

    override fun setDeliveryPriceText(deliveryPrice: String) {
        tvDeliveryPrice.text = deliveryPrice
    }

    override fun setDiscountText(totalDiscountWithCurrency: String) {
        tvDiscount.text = totalDiscountWithCurrency
        tvDiscount.visibility = View.VISIBLE
        tvDiscountLabel.visibility = View.VISIBLE
    }

    override fun setTaxesTexts(taxTitle: String?, taxAmount: String, taxPercent: Float) {
        tvTax.visibility = View.VISIBLE
        tvTaxLabel.visibility = View.VISIBLE
        // Example: an empty taxTitle with taxPercent 7.5f gives the default label followed by "
        // 7.5%:". A whole value such as 7f prints as "7.0%".
        val text =
                (if (TextUtils.isEmpty(taxTitle))
                    getString(R.string.take_away_including_tax_label)
                else
                    taxTitle) + " " + taxPercent + "%:"
        tvTaxLabel.text = text
        tvTax.text = taxAmount
    }

    override fun setTotalPayText(totalPriceWithText: String) {
        tvTotalPay.text = totalPriceWithText
    }

    override fun setOrderTotalText(totalOrderWithCurrency: String) {
        tvOrderTotal.text = totalOrderWithCurrency
    }

    // btnAdditionalDiscount only has this listener once showAdditionalDiscountsChooser has run.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnChooseDeliveryType -> mPresenter.onChooseDeliveryPressed()
            R.id.btnAdditionalDiscount -> mPresenter.onChooseDiscountPressed()
            R.id.btnContinue -> {
                // The keyboard is hidden first, so any dialog or next screen the presenter opens
                // is not covered by it.
                KeyboardUtil.hide(etBlockText)
                mPresenter.onContinueButtonPressed()
            }
        }
    }

    override fun openDiscountsChooser(discounts: List<Discount>) {
        // The list is copied into an ArrayList so it can go into the chooser's arguments.
        val discountsChooser = TakeAwayDiscountChooserFragment.newInstance(ArrayList(discounts))
        // The chooser runs inside GadgetActivity and is started for result; its choice arrives in
        // onActivityResult under TakeAwayDiscountChooserFragment.REQUEST_CODE.
        startActivityForResult(GadgetActivity.getStartIntent(this@TakeAwayProcessOrderFragment.activity!!,
                discountsChooser.javaClass.name, discountsChooser.arguments!!),
                TakeAwayDiscountChooserFragment.REQUEST_CODE)
    }

    override fun startDeliveryChooserFragment(deliveryType: String?, deliveryLocation: DeliveryLocation?) {
        // The chooser is added on top of this fragment in R.id.container, not in place of it, and
        // goes on the back stack. Popping it returns here, and its choice arrives through
        // onDeliveryChosen.
        activity!!.supportFragmentManager.beginTransaction().add(
                R.id.container,
                TakeAwayDeliveryChooserFragment.newInstance(
                        gadgetId, deliveryType, deliveryLocation
                )
        ).addToBackStack(null).commit()
    }

    // The title is set again on every return. A null Intent leaves the delivery state untouched.
    override fun onDeliveryChosen(data: Intent?) {
        setActionBarTitle()
        if (data != null) {
            updateDelivery(data)
        }
    }

    // The payment fragment receives the alias of the solution currently selected in the spinner.
    override fun openFinishFragment(deliveryAddress: String?) {
        openChildFragment(
                TakeAwayPaymentFragment.newInstance(
                        gadgetId, currentPaymentSolution, deliveryAddress
                ), true)
    }

    // One dialog serves two cases. goToLoginPage picks the login texts and target; otherwise it
    // picks the fill-in-profile texts and target.
    override fun showLoginDialog(goToLoginPage: Boolean) {
        val titleRes = if (goToLoginPage) R.string.take_away_login_title
        else R.string.take_away_fill_additional_title

        val messageRes = if (goToLoginPage) R.string.take_away_login_message
        else R.string.take_away_fill_additional_message

        val buttonRes = if (goToLoginPage) R.string.take_away_login_button
        else R.string.take_away_fill_additional_button

        AlertDialog.Builder(activity!!)
                .setMessage(messageRes)
                .setTitle(titleRes)

                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(buttonRes, object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (goToLoginPage) {
                            ShowUserActivity.startWithLogin(this@TakeAwayProcessOrderFragment)
                        } else {
                            ShowUserActivity.startWithEditProfile(this@TakeAwayProcessOrderFragment)
                        }
                    }
                })
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            // 10: returned from the login / edit profile screen
            if (requestCode == 10) {
                mPresenter.onUserAuthorized()
            } else if (requestCode == TakeAwayDiscountChooserFragment.REQUEST_CODE) {
                processDiscountChooserActivityResult(data)
            }
        }
    }

    private fun processDiscountChooserActivityResult(data: Intent?) {
        // The discount is null when there is no Intent or no extra. The presenter is still told,
        // with null, so it can react to no choice.
        val discount = if (data != null) data.getParcelableExtra<Discount>(TakeAwayDiscountChooserFragment.ARG_DISCOUNT) else null

        if (discount != null) {
            // The button keeps its previous label when no discount came back.
            btnAdditionalDiscount.text = discount.toString()
        }
        mPresenter.onDiscountSelected(discount)
    }

    // Turns the chooser's integer result into the string type the presenter expects, "pick_up" or
    // "delivery". Pick-up always carries price 0, and delivery reads its price extra, which
    // defaults to 0. A missing type extra counts as pick-up.
    private fun updateDelivery(data: Intent) {
        tvDeliveryPrice.visibility = View.VISIBLE
        tvDeliveryPriceLabel.visibility = View.VISIBLE
        // delivery type 1 is pick-up
        val deliveryType = data.getIntExtra(TakeAwayDeliveryChooserFragment.ARG_DELIVERY_TYPE, TakeAwayDeliveryChooserFragment.TYPE_PICKUP)
        val deliveryLocation = data.getParcelableExtra<DeliveryLocation>(TakeAwayDeliveryChooserFragment.ARG_DELIVERY_LOCATION)
        var price = 0f
        var type: String
        if (deliveryType == TakeAwayDeliveryChooserFragment.TYPE_PICKUP) {
            type = "pick_up"
            btnChooseDeliveryType.setText(R.string.take_away_delivery_name_pickup)
        } else {
            btnChooseDeliveryType.setText(R.string.take_away_delivery_name_delivery)
            price = data.getFloatExtra(TakeAwayDeliveryChooserFragment.ARG_DELIVERY_PRICE, 0f)
            type = "delivery"
        }

        mPresenter.onDeliverySelected(price, type, deliveryLocation)
    }

    // Creates one floating-label field per custom order field. Obligatory fields get a "*" after
    // the title and an empty-check in the validator. Each field's id is stored as the view tag so
    // that getCustomFieldsValues can key the entered text by it.
    override fun initAndShowCustomFields(settings: GadgetSettings) {
        llCustomFields.removeAllViews()
        val customOrderFields = settings.customOrderFields
        mCustomFields =
                if (customOrderFields != null)
                    customOrderFields.map { customOrderField: CustomOrderField ->
                        val editText = ThemedEditText(activity)
                        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL)

                        if (customOrderField.isObligatory) {
                            editText.hint = customOrderField.title + "*"
                            mValidator.add(editText, EmptyValidator(getString(R.string.formvalidations_empty)))
                        } else {
                            editText.hint = customOrderField.title
                        }
                        // getCustomFieldsValues casts this tag to Long, so the id stored here has
                        // to be a Long.
                        editText.tag = customOrderField.id
                        llCustomFields.addView(editText)
                        editText
                    }
                else null
    }

    override fun showDeliveryAddress(delivery: String) {
        var fixedAddressText = getString(R.string.address)
        // Appends a colon only when the resource lacks one. Example: "Address" becomes "Address:",
        // then " " and the delivery text are added, while a resource already ending in ":" gets no
        // second colon.
        if (!fixedAddressText.endsWith(":")) {
            fixedAddressText += ":"
        }
        fixedAddressText += " $delivery"
        tvFixedAddress.visibility = View.VISIBLE
        tvFixedAddress.text = fixedAddressText
    }

    override fun showAdditionalTextBlock() {
        // Registering the check here makes the block mandatory whenever it is shown.
        mValidator.add(etBlockText, EmptyValidator(getString(R.string.take_away_error_text_block_is_mandatory)))
        etBlockText.hint = getString(R.string.take_away_title_text_block) + "*"
        etBlockText.visibility = View.VISIBLE
    }

    override fun getCustomFieldsValues(): Map<Long?, String?>? {
        // Keys each text by the field id held in the tag. If two fields shared an id, associateBy
        // would keep the later one.
        return mCustomFields?.associateBy({ it.tag as Long }, { it.text.toString() })
    }

    // Uses the same applicability rule as updateDropDownsAndGetAmount and skips drop-downs with
    // nothing selected. LinkedHashMap keeps the holder order.
    override fun getDropDownsValues(isDelivery: Boolean):Map<Long?, Long?> {
        val dropDownsValuesMap = LinkedHashMap<Long?, Long?>()
        for (holder in mDropDownHolders) {
            val related = holder.taDropDown.isDeliveryRelated
            if (holder.selectedOption != null && (isDelivery && related || !related)) {
                dropDownsValuesMap[holder.taDropDown.id] = holder.selectedOption?.id
            }
        }
        return dropDownsValuesMap
    }

    // Builds a PaymentSolution for each configured value, with a localized name, and drops the
    // ones whose name lookup returns null. The spinner is always filled with all of them. In FFG
    // mode the method stops there, since initFfgAppSettings hides the spinner. Otherwise, when
    // exactly one solution is left, a plain text replaces the spinner; the spinner still holds
    // that item, so getCurrentPaymentSolution keeps working.
    override fun initPaymentSolutions(settings: GadgetSettings) {
        val paymentSolutions = settings.paymentSolutions

        val allSolutions = ArrayList(
                paymentSolutions.map {
                    PaymentSolution(it.value,
                            PaymentSolution.getPaymentSolutionNameByType(activity!!, it.value)
                    )
                }
        )

        val filtered = ArrayList(allSolutions.filter { it.name != null })
        mAvailablePaymentSolutions = filtered
        updatePaymentSolutionsSpinner(true)
        if (applyFFG) return

        if (mAvailablePaymentSolutions.size == 1) {
            spinnerPaymentSolution.visibility = View.GONE
            tvPaymentSolutionForOneItem.text = mAvailablePaymentSolutions[0].name
            tvPaymentSolutionForOneItem.visibility = View.VISIBLE
        }
    }

    // When allAvailable is false, only aliases in PaymentSolution.offlineList are offered. The
    // previous selection is restored if it is still in the new list; otherwise the new adapter
    // starts at its first item.
    override fun updatePaymentSolutionsSpinner(allAvailable: Boolean) {
        val solutions: List<PaymentSolution> = if (allAvailable) mAvailablePaymentSolutions
        else mAvailablePaymentSolutions.filter { PaymentSolution.offlineList.contains(it.alias) }

        val selectedItem = spinnerPaymentSolution.selectedItem
        val adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, solutions)
        spinnerPaymentSolution.adapter = adapter
        if (selectedItem != null && solutions.any { el: PaymentSolution -> el == selectedItem }) {
            val position = adapter.getPosition(selectedItem as PaymentSolution)
            spinnerPaymentSolution.setSelection(position)
        }
    }

    // Stops at the first obligatory drop-down that applies and has no selection. It shows one
    // error naming that drop-down and returns false, so later missing drop-downs are reported on a
    // later attempt.
    override fun validateDropDowns(isDelivery: Boolean):Boolean {
        for (holder in mDropDownHolders) {
            val related = holder.taDropDown.isDeliveryRelated
            if (holder.selectedOption == null && holder.taDropDown.isObligatory
                    && (isDelivery && related || !related)) {
                val errorMessage = getString(R.string.you_have_to_choose, holder.taDropDown.name)
                showError(errorMessage)
                return false
            }
        }
        return true
    }

    // Runs every check registered by initAndShowCustomFields and showAdditionalTextBlock.
    override fun validateEditTexts():Boolean = mValidator.validate()

    override fun getCurrentPaymentSolution(): String {
        // The spinner needs a selected item here, since the cast cannot succeed on null. A
        // solution with no alias falls back to INVOICE.
        val selectedItem = spinnerPaymentSolution.selectedItem as PaymentSolution
        return selectedItem.alias ?: PaymentSolution.INVOICE
    }

    override fun showDiscountNotSelectedAlert() {
        AlertDialog.Builder(activity!!)
                .setMessage(R.string.error_you_have_to_choose_your_discount)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun showDeliveryTypeNotSelectedAlert() {
        AlertDialog.Builder(activity!!)
                .setMessage(R.string.please_choose_delivery_type)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    // okUnit runs only on the accept button; cancel just closes the dialog.
    override fun showPrivacyPolicyDialog(privacyPolicyText: String, okUnit: () -> Unit) {
        AlertDialog.Builder(activity!!)
                .setMessage(privacyPolicyText)
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(R.string.take_away_accept_privacy_police,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                okUnit.invoke()
                            }
                        })
                .show()
    }

    override fun showLackOfPointsDialog(availablePoints: Int) {
        // The message has two lines: the not-enough-points error, then the available points label
        // followed by the number.
        val message = getString(R.string.error_not_enough_points) + "\n" +
                getString(R.string.available_points_item_description) + ": " + availablePoints

        AlertDialog.Builder(activity!!)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun startProgress() {
        super.startProgress()
        // Disabling the button keeps a second tap from reaching the presenter while work is
        // running.
        btnContinue.isEnabled = false
    }

    override fun stopProgress(isEmptyData: Boolean) {
        super.stopProgress(isEmptyData)
        // When the loaded data is empty, the continue button is both disabled and hidden.
        btnContinue.isEnabled = !isEmptyData
        btnContinue.visibility = if (isEmptyData) View.GONE else View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The action bar's home arrow behaves like the system back button.
            item.itemId == android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        // Detaching comes before the views are torn down, so late presenter callbacks do not reach
        // views that are gone.
        mPresenter.detachView()
        super.onDestroyView()
    }

    // In FFG mode the payment selector is hidden and the total, discount and submit texts are
    // swapped for their FFG versions. initPaymentSolutions checks the same flag and leaves this
    // hidden state alone.
    private fun initFfgAppSettings() {
        if (applyFFG) {
            tvPaymentSolutionLabel.visibility = View.GONE
            spinnerPaymentSolution.visibility = View.GONE
            tvTotalLabel.setText(R.string.order_details_amount_ffg)
            tvTotalPayLabel.setText(R.string.take_away_total_pay_label_ffg)
            tvDiscountLabel.setText(R.string.take_away_discount_ffg)
            btnContinue.setText(R.string.submit_order_ffg)
        }
    }

    companion object {
        /**
         * Argument key under which newInstance stores the order and extractArgs reads it back.
         */
        const val TAKE_AWAY_CART_ITEMS_RESPONSE = "take_away_cart_items_response"
        const val TAG = "TakeAwayCartFragment"
        const val TAG_FRAGMENT_PROCESS_ORDER = "tag_fragment_process_order"

        fun newInstance(initialArgs: Bundle, response: TakeAwayOrder):
                TakeAwayProcessOrderFragment {
            // Copying initialArgs means the caller's Bundle does not receive the order entry.
            val args = Bundle(initialArgs)
            args.putParcelable(TAKE_AWAY_CART_ITEMS_RESPONSE, response)
            val fragment = TakeAwayProcessOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
