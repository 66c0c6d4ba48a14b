/*
 * Drives the take-away checkout screen: it receives an order, reads the gadget settings into
 * flags, keeps a running total on the view, checks the user's choices, sends the cart to the
 * server and then opens the finish screen. Setup runs through initOrderFromArgs, and each view
 * callback for delivery, discount or options changes stored state and recomputes the total with
 * calcAndSetTotal. Pressing continue runs processOrder, then updateOrder, then
 * checkFieldsAndOpenFinishFragment, which may first create a delivery location on the server. The
 * mAutoCompleteProcessing flag is the shared state that lets a login started from the finish path
 * resume that path in onUserAuthorized.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.text.TextUtils

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.BaseGadgetMvpPresenter
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.CreateDeliveryLocationRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayUpdateCartItemsRequest
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.PointDetails
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo
import com.lannoren.appmakerstorenative.managers.RealmUtils
import com.lannoren.appmakerstorenative.utils.AppContentSettings

import java.util.Locale

class TakeAwayProcessOrderPresenter : BaseGadgetMvpPresenter<TakeAwayProcessOrderView>(),
        TakeAwayProcessOrderMvpPresenter {

    /**
     * Rebuilt from zero by each calcAndSetTotal call; processOrder compares it with the user's
     * points, so it must be current before continue is handled.
     */
    private var mTotalPay: Double = 0.toDouble()
    private var mSelectedDiscount: Discount? = null
    private var mCurrentDeliveryLocation: DeliveryLocation? = null
    private var mTakeAwayOrder: TakeAwayOrder? = null
    private var mCurrentDeliveryPrice: Float = 0.toFloat()
    private var mShowDelivery: Boolean = false
    /**
     * Null means no delivery type chosen yet; code only tests it against the string "delivery".
     */
    private var mCurrentDeliveryType: String? = null
    private var mIsFixedAddress: Boolean = false
    /**
     * True only while a login dialog was opened from the finish path, so a later login continues
     * that path instead of stopping.
     */
    private var mAutoCompleteProcessing: Boolean = false
    private var mDiscountIsObligatory: Boolean = false
    private var mAdditionalDiscounts: List<Discount>? = null
    /**
     * Stays empty until initSettings reads the gadget currency, so prices formatted before that
     * carry no code.
     */
    private var mCurrency = ""
    private var mHasPrivacyPolicy: Boolean = false
    private var mPrivacyPolicyText: String? = null
    private var mAllowPurchaseWithZeroPrice: Boolean = false

    /**
     * Reads the user's point balance from the user realm, using gadget id 0 when points are shared
     * across take-away gadgets; a missing record counts as 0, and the realm is closed by use on
     * return.
     */
    private val availablePointsCount: Int
        get() {
            val gadgetId = if (AppContentSettings.getInstance().isSharedTAPoints) 0L else gadgetId

            RealmUtils.getUserRealm().use { realm ->
                val pointDetails = realm.where(PointDetails::class.java)
                        .equalTo("gadgetId", gadgetId)
                        .findFirst()
                return pointDetails?.available ?: 0
            }
        }

    /**
     * With an empty or null item list the view is told to stop progress with true and no total is
     * computed.
     */
    private fun initViews() {
        view?.startProgress()
        val orderItemsSize = if (mTakeAwayOrder?.items == null) 0 else mTakeAwayOrder?.items!!.size

        if (orderItemsSize > 0) {
            calcAndSetTotal()
            view?.stopProgress(false)
        } else {
            view?.stopProgress(true)
        }
    }

    /**
     * Returns false when there is no stored user; otherwise checks each obligatory end-user field
     * against the matching user property and returns false on the first empty one. Keys not
     * handled here are ignored, and the name field needs both first and last name.
     */
    private fun userHasAllObligatoryFields(): Boolean {
        val user = RealmUser.getUser() ?: return false

        val endUserFields = RealmAppStatus.getInstance().endUserFields
        for (endUserField in endUserFields.filter { f -> f.isObligatory }) {
            val key = endUserField.key

            var needToShowUserFillingFields = false

            if (key == LoginSignUpFragment.REG_FIELD_EMAIL) {
                if (TextUtils.isEmpty(user.email)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_NAME) {
                if (TextUtils.isEmpty(user.firstName) || TextUtils.isEmpty(user.lastName)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_LOGIN) {
                if (TextUtils.isEmpty(user.login)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_ADDRESS) {
                if (TextUtils.isEmpty(user.address)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_ZIP) {
                if (TextUtils.isEmpty(user.zip)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_CITY) {
                if (TextUtils.isEmpty(user.city)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_PHONE) {
                if (TextUtils.isEmpty(user.phone)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_COUNTRY) {
                if (TextUtils.isEmpty(user.countryName)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_CONTACT_EMAIL) {
                if (TextUtils.isEmpty(user.contactEmail)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_BIRTHDATE) {
                if (TextUtils.isEmpty(user.birthdateStr)) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_GENDER) {
                if (null == user.isFemale) {
                    needToShowUserFillingFields = true
                }
            } else if (key == LoginSignUpFragment.REG_FIELD_AVATAR) {
                if (null == user.avatar) {
                    needToShowUserFillingFields = true
                }
            }

            if (needToShowUserFillingFields) {
                return false
            }
        }
        return true
    }

    /**
     * Worked example: one item priced 8 (initial price 10), quantity 2, with a sub-product priced
     * 1, quantity 2, and a 10% discount gives item total 16, price reduction 4,
     * item-with-sub-products 18, discount 1.8. Order total shown is 22; the payable amount is
     * 16.2, plus delivery 3 gives 19.2, and 10% tax not included gives tax 1.92 and total 21.12.
     */
    private fun calcAndSetTotal() {
        if (mTakeAwayOrder == null) return

        val taxIsIncluded = mTakeAwayOrder!!.taxIsIncluded
        mTotalPay = 0.0
        var allItemsPricesDiscount = 0.0
        var subItemsPricesDiscount = 0.0
        var productDiscount = 0f
        var additionalDiscount = 0f
        // Without a selected discount the percentage stays 0, so no invoice discount is applied.
        if (mSelectedDiscount != null) {
            productDiscount = mSelectedDiscount!!.percent
            additionalDiscount = productDiscount
            view?.setAdditionalDiscountVisible(additionalDiscount > 0)
        }
        for (item in mTakeAwayOrder!!.items) {
            val itemTotal = item.price * item.quantity
            allItemsPricesDiscount += (item.initialPrice - item.price) * item.quantity
            var productWithSubitemsTotal = 0.0
            if (item.subProducts != null) {
                for (subProduct in item.subProducts!!) {
                    productWithSubitemsTotal += subProduct.price * subProduct.quantity
                }
            }
            productWithSubitemsTotal += itemTotal
            // Items with no product, or whose product turns off invoice discounts, still count
            // toward the total but get no percentage discount.
            if (item.product != null) {
                if (!item.product.isDisabledInvoiceDiscount) {
                    subItemsPricesDiscount += productDiscount * productWithSubitemsTotal / 100
                }
            }
            mTotalPay += productWithSubitemsTotal
        }
        // The displayed order total adds back the per-item price reductions, so it shows the sum
        // at initial prices.
        val orderTotalText = getFormattedPrice(mTotalPay + allItemsPricesDiscount)
        view?.setOrderTotalText(orderTotalText)
        if (allItemsPricesDiscount > 0) {
            val discountText = getFormattedPrice(allItemsPricesDiscount)
            view?.setDiscountText(discountText)
        }
        mTotalPay -= subItemsPricesDiscount
        view?.setAdditionalDiscountText(getFormattedPrice(subItemsPricesDiscount))
        mTotalPay += mCurrentDeliveryPrice

        view?.setDeliveryPriceText(getFormattedPrice(mCurrentDeliveryPrice.toDouble()))

        val isDelivery = "delivery" == mCurrentDeliveryType
        // The view adds the cost of chosen drop-down options for the current delivery mode; a
        // detached view adds nothing.
        mTotalPay += view?.updateDropDownsAndGetAmount(isDelivery) ?: 0.0
        val taxPercent = mTakeAwayOrder!!.taxPercent
        // Tax is computed after delivery and options are added. When tax is included, the tax part
        // is extracted: 19.2 at 10% gives 19.2 * 10 / 110, about 1.75, and the total is unchanged.
        if (taxPercent > 0) {
            val taxAmount = if (!taxIsIncluded)
                mTotalPay * (taxPercent / 100)
            else
                mTotalPay * taxPercent / (100 + taxPercent)
            view?.setTaxesTexts(mTakeAwayOrder!!.taxTitle, getFormattedPrice(taxAmount), taxPercent)
        }
        // Only tax that is not included raises the payable amount.
        if (!taxIsIncluded) {
            mTotalPay += mTotalPay * (taxPercent / 100)
        }
        val totalPayText = getFormattedPrice(mTotalPay)
        view?.setTotalPayText(totalPayText)
        // The payment-solution list is refreshed with whether anything is left to pay only when
        // zero-price purchases are allowed.
        if (mAllowPurchaseWithZeroPrice) {
            view?.updatePaymentSolutionsSpinner(mTotalPay > 0)
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator; 12.5 with currency "USD" becomes "12.50
     * USD".
     */
    private fun getFormattedPrice(price: Double): String {
        return String.format(Locale.US, "%.2f %s", price, mCurrency)
    }

    /**
     * Does nothing once the view is detached. An unauthenticated user, or one missing obligatory
     * profile fields, gets the login dialog with the auto-complete flag set. A delivery location
     * with id 0 has not been saved on the server yet, so it is created before finishing.
     */
    private fun checkFieldsAndOpenFinishFragment() {
        if (!isViewAttached) {
            return
        }
        val isNotAuth = !UserToken.isAuthorized()
        if (isNotAuth || !userHasAllObligatoryFields()) {
            mAutoCompleteProcessing = true
            view?.showLoginDialog(isNotAuth)
        } else {
            if (mCurrentDeliveryLocation != null && mCurrentDeliveryLocation!!.id == 0L) {
                createLocationAndFinish()
            } else {
                openFinishFragment()
            }
        }
    }

    /**
     * Passes only the address of the current location, or null when no location is set.
     */
    private fun openFinishFragment() {
        view?.openFinishFragment(if (mCurrentDeliveryLocation == null) null else mCurrentDeliveryLocation!!.address)
    }

    /**
     * Checks run in a fixed order: drop-downs, point balance for the "points" payment, obligatory
     * discount, delivery type, then text fields, and the first failing check shows its message and
     * stops. The delivery-type check is skipped for fixed-address gadgets.
     */
    private fun processOrder() {
        val isDelivery = "delivery" == mCurrentDeliveryType
        if (view?.validateDropDowns(isDelivery) == false) {
            return
        }

        if ("points" == view?.currentPaymentSolution) {
            val availablePoints = availablePointsCount
            if (availablePoints < mTotalPay) {
                view?.showLackOfPointsDialog(availablePoints)
                return
            }
        }

        if (mDiscountIsObligatory && mSelectedDiscount == null) {
            view?.showDiscountNotSelectedAlert()
        } else if (!mIsFixedAddress && mShowDelivery && mCurrentDeliveryType == null) {
            view?.showDeliveryTypeNotSelectedAlert()
        } else {
            if (view?.validateEditTexts() == true) {
                if (mHasPrivacyPolicy) {
                    // updateOrder is handed to the dialog as a callback, so the cart is sent only
                    // from there.
                    view?.showPrivacyPolicyDialog(mPrivacyPolicyText.toString(), { updateOrder() })
                } else {
                    updateOrder()
                }
            }
        }
    }

    /**
     * On success the server's location replaces the local one before finishing, but only while the
     * view is still attached; on failure or no network the stored location is kept and an error is
     * shown.
     */
    private fun createLocationAndFinish() {
        view?.spiceManager?.execute(
                CreateDeliveryLocationRequest(mCurrentDeliveryLocation),
                object : ErrorRequestListener<DeliveryLocation> {
                    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                        view?.stopProgress(false)
                        view?.showError(errorResponse.error.message)
                    }

                    override fun onRequestSuccess(result: DeliveryLocation?) {
                        view?.stopProgress(false)
                        if (isViewAttached) {
                            mCurrentDeliveryLocation = result
                            openFinishFragment()
                        }
                    }

                    override fun onNoNetwork() {
                        view?.stopProgress(false)
                        view?.showError(R.string.error_no_connection)
                    }
                })
    }

    /**
     * Settings must be loaded before initViews, because the total uses the currency and the
     * zero-price flag read there.
     */
    override fun initOrderFromArgs(order: TakeAwayOrder) {
        mTakeAwayOrder = order
        initSettings()
        initViews()
        checkIfUserAuthorized()
    }

    /**
     * Clears the auto-complete flag so a login prompted on screen open does not jump to the finish
     * screen; an authorized user is refreshed from the server.
     */
    private fun checkIfUserAuthorized() {
        mAutoCompleteProcessing = false
        if (!UserToken.isAuthorized()) {
            view?.showLoginDialog(true)
        } else {
            LoginUpdateUserInfo.updateUserFromServer(view?.spiceManager)
        }
    }

    override fun viewIsReady() {}

    /**
     * Nothing is set up when the gadget has no settings. Entries in the obligatory order list turn
     * on the delivery type, make a discount obligatory, or show the extra text block; other or
     * null values are skipped.
     */
    private fun initSettings() {
        val settings = gadgetSettings
        if (settings != null) {
            mCurrency = settings.currency.code
            mAllowPurchaseWithZeroPrice = settings.isAllowPurchaseWithZeroPrice
            mIsFixedAddress = settings.isFixedAddress
            mHasPrivacyPolicy = settings.isPrivacyPolicy
            if (mHasPrivacyPolicy) {
                mPrivacyPolicyText = settings.privacyPolicyText
            }
            val settingsObligatoryFields = settings.settingsObligatoryFields
            if (settingsObligatoryFields != null) {
                val obligatoryOrder = settingsObligatoryFields.order
                if (obligatoryOrder != null) {
                    for (obligatoryField in obligatoryOrder) {
                        val value = obligatoryField.value ?: continue
                        when (value) {
                            "delivery_type" -> mShowDelivery = true
                            "discount" -> mDiscountIsObligatory = true
                            "text" -> view?.showAdditionalTextBlock()
                        }
                    }
                }
            }
            view?.initDropDowns(settings)

            // Delivery types are hidden when delivery is not obligatory or the address is fixed; a
            // fixed address shows the user's stored address when there is one.
            if (!mShowDelivery || mIsFixedAddress) {
                view?.hideDeliveryTypes()
                if (mIsFixedAddress) {
                    val currentUser = RealmUser.getUser()
                    val address = currentUser?.address
                    if (address != null) {
                       view?.showDeliveryAddress(address)
                    }
                }
            }
            initAdditionalDiscounts()
            view?.initAndShowCustomFields(settings)
            view?.initPaymentSolutions(settings)
        }
    }

    /**
     * The discount chooser is shown only when the gadget has at least one discount, and
     * copyFromRealm gives unmanaged copies that outlive the realm instance.
     */
    private fun initAdditionalDiscounts() {
        val gadget = realmGadget
        val discounts = gadget?.discounts
        if (discounts != null && discounts.size > 0) {
            mAdditionalDiscounts = view?.realmInstance?.copyFromRealm(discounts)
            view?.showAdditionalDiscountsChooser()
        }
    }

    /**
     * Delivery type is sent only when delivery is shown, and the location only for the "delivery"
     * type. Only available items are included: items without a size go in the products map and
     * sized items in the sizes map, both keyed by item id as text, so a repeated id keeps the last
     * quantity. Each map is created on first use and stays null when nothing fills it.
     */
    private fun createCartEntity(): TakeAwayUpdateCartEntity {
        val cartEntity = TakeAwayUpdateCartEntity()
        val cartBean = cartEntity.cart
        val isDelivery = "delivery" == mCurrentDeliveryType
        if (mShowDelivery) {
            cartBean.deliveryType = mCurrentDeliveryType
            if (isDelivery) {
                cartBean.deliveryLocation = mCurrentDeliveryLocation
            }
        }
        cartBean.options = view?.getDropDownsValues(isDelivery)
        cartBean.discountId = if (null == mSelectedDiscount) null else mSelectedDiscount!!.id

        val extraText = view?.additionalTextBlock
        if (!TextUtils.isEmpty(extraText)) {
            cartBean.fromUser = extraText
        }
        mTakeAwayOrder?.items?.let { mTakeAwayOrder?.items?.filter { item -> item.available }}?.forEach { item ->
            if (item.size == null) {
                if (cartBean.quantities.products == null) {
                    cartBean.quantities.products = LinkedHashMap()
                }
                cartBean.quantities.products[item.itemId.toString()] = item.quantity
            } else {
                if (cartBean.quantities.sizes == null) {
                    cartBean.quantities.sizes = LinkedHashMap()
                }
                cartBean.quantities.sizes[item.itemId.toString()] = item.quantity
            }
            if (item.subProducts != null) {
                for (subProduct in item.subProducts!!) {
                    if (cartBean.quantities.subProducts == null) {
                        cartBean.quantities.subProducts = LinkedHashMap()
                    }
                    cartBean.quantities.subProducts[subProduct.itemId.toString()] = subProduct.quantity
                }
            }
        }
        cartBean.customFields = view?.customFieldsValues

        return cartEntity
    }

    /**
     * Stores the chosen delivery and recomputes the total, since the delivery price is part of it.
     */
    override fun onDeliverySelected(deliveryPrice: Float, deliveryType: String?,
                                    deliveryLocation: DeliveryLocation?) {
        mCurrentDeliveryPrice = deliveryPrice
        mCurrentDeliveryLocation = deliveryLocation
        mCurrentDeliveryType = deliveryType
        calcAndSetTotal()
    }

    /**
     * Only a login raised from the finish path continues to the finish check.
     */
    override fun onUserAuthorized() {
        if (mAutoCompleteProcessing) {
            checkFieldsAndOpenFinishFragment()
        }
    }

    override fun onContinueButtonPressed() {
        processOrder()
    }

    /**
     * A null discount clears the selection and the total drops the percentage discount.
     */
    override fun onDiscountSelected(discount: Discount?) {
        mSelectedDiscount = discount
        calcAndSetTotal()
    }

    override fun onOptionsValuesChanged() {
        calcAndSetTotal()
    }

    override fun onChooseDeliveryPressed() {
        view?.startDeliveryChooserFragment(mCurrentDeliveryType, mCurrentDeliveryLocation)
    }

    /**
     * Does nothing when the gadget had no discounts to load.
     */
    override fun onChooseDiscountPressed() {
        if (mAdditionalDiscounts != null) {
            view?.openDiscountsChooser(mAdditionalDiscounts!!)
        }
    }

    /**
     * The cart entity is built when the request starts, from the state at that moment, and runs on
     * the single-thread spice manager; success goes on to the login and field check before the
     * finish screen.
     */
    private fun updateOrder() {
        view?.startProgress()
        view?.singleThreadSpiceManager?.execute(
                TakeAwayUpdateCartItemsRequest(gadgetId, createCartEntity()),
                object : ErrorRequestListener<Void> {
                    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                        view?.stopProgress(false)
                        view?.showError(errorResponse.error.message)
                    }

                    override fun onRequestSuccess(result: Void?) {
                        view?.stopProgress(false)
                        checkFieldsAndOpenFinishFragment()
                    }

                    override fun onNoNetwork() {
                        view?.stopProgress(false)
                        view?.showError(R.string.error_no_connection)
                    }
                })


    }
}
