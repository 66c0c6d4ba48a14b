/*
 * Shows the details of one take-away product and acts as the view side of a presenter pair.
 * onCreate hands the product from the arguments or saved state to the presenter, onViewCreated
 * wires the buttons and attaches the presenter, and onActivityCreated calls viewIsReady.
 * onCurrentItemReady rebuilds the whole screen from a single item, including a price spinner and
 * generated sub-product sections. Their adapter and view lists stay in fields so that
 * getSelectedPricedSize and getSubproductsIds can read the user's choices later. Clicks,
 * over-scroll swipes, the share menu, the category chooser result and the custom price result are
 * all forwarded to the presenter, which is detached again in onDestroyView.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.andexert.expandablelayout.library.ExpandableLayout
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice
import com.lannoren.appmakerstorenative.fragments.ZoomImageViewerFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayMainFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.chooser.ChooseCategoryActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.main.ActionBarController
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.PricesSpinnerAdapter
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.ShareUtils
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.lannoren.appmakerstorenative.view.ThemedCheckBox
import com.lannoren.appmakerstorenative.view.ThemedImageButton
import com.lannoren.appmakerstorenative.view.ThemedRadioButton
import com.bumptech.glide.Glide
import java.util.Locale
import me.everything.android.ui.overscroll.IOverScrollState
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

/**
 * Implements TakeAwayDetailsView, whose methods draw and navigate, and OnPriceReadyCallback, whose
 * onPriceReady receives a custom price.
 */
class TakeAwayDetailsFragment : TakeAwayBaseFragment(), OnPriceReadyCallback, TakeAwayDetailsView {
    /**
     * Created only in adjustCategoryPicker; until then it is null and setActionBarTitle has no
     * effect.
     */
    private var mActionBarController: ActionBarController? = null
    /**
     * Created once per fragment instance; it is attached and detached with each view, so its state
     * outlives view recreation but not the fragment.
     */
    private val mPresenter: TakeAwayDetailsMvpPresenter = TakeAwayDetailsPresenter()
    /**
     * Set only for items with priced sizes and cleared at the start of each onCurrentItemReady;
     * while it is null, getSelectedPricedSize returns null.
     */
    private var mPriceSpinnerAdapter: PricesSpinnerAdapter? = null
    /**
     * Holds one entry per sub-product section, in the order the sections were built. It is null
     * until initSubProductsView runs and is reset by each onCurrentItemReady, so an item without
     * sub-products yields an empty id list.
     */
    private var mSubProductsViewsArrayList: ArrayList<SubProductsViews>? = null
    /**
     * Armed when a drag passes the offset limit and cleared on the following bounce back, so one
     * over-scroll gesture triggers at most one onSwipeNext.
     */
    private var mActivateSwipe: Boolean = false
    /**
     * Exists only when jumpToNextItemWhileScrolling is set; otherwise the picture gets a plain
     * click listener instead of the forwarding touch listener.
     */
    private var mScrollDecor: VerticalOverScrollBounceEffectDecorator? = null

    /**
     * A single listener is shared by the three cart buttons and dispatches on the view id; clicks
     * from any other id are ignored.
     */
    private val mAddRemoveClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.btnAddToCart -> {
                    mPresenter.onButtonAddToCartPressed()
                }
                R.id.btnRemoveFromCart -> mPresenter.onRemoveButtonPressed()
                R.id.btnAddToCartMain -> mPresenter.onButtonAddToCartMainPressed()
                else -> {
                }
            }
        }
    }

    companion object {
        /**
         * Tap tolerance in dp, converted with the screen density in initImageViewListener; at
         * density 3 it allows 30 px of vertical movement.
         */
        const val IMAGE_CLICK_THRESHOLD: Int = 10

        /**
         * No arguments are set here. restoreState reads ARG_PRODUCT and ARG_RETURN_TO_ROOT from
         * the arguments, so without them the presenter receives a null product and false.
         */
        fun newInstance(): TakeAwayDetailsFragment {
            return TakeAwayDetailsFragment()
        }
    }

    /**
     * isLimited decides which field is filled: radioGroup for a single-choice section,
     * checkBoxArrayList for a multiple-choice one.
     */
    data class SubProductsViews(var isLimited: Boolean, var radioGroup: RadioGroup? = null, var checkBoxArrayList: ArrayList<CheckBox>? = null)


    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Runs before any view exists, so the presenter already holds the item when attachView and
         * viewIsReady follow.
         */
        restoreState(savedInstanceState)
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // Once saved state exists it wins over the arguments, so the item the presenter held at
        // save time is restored rather than the initial argument.
        val product: RealmTakeAwayItem? = if (savedInstanceState == null) {
            arguments?.getParcelable(TakeAwayMainFragment.ARG_PRODUCT)
        } else {
            savedInstanceState.getParcelable(TakeAwayMainFragment.ARG_PRODUCT)
        }
        // Always read from the arguments, even after recreation; a missing bundle or key gives
        // false.
        val returnToRoot = arguments?.getBoolean(TakeAwayMainFragment.ARG_RETURN_TO_ROOT, false)?:false
        mPresenter.restoreState(product, returnToRoot)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null leaves the fragment without a view, so onViewCreated does not run;
        // onActivityCreated checks the same condition before calling viewIsReady.
        if (isPoppingBackStack()) {
            return null
        }
        return inflater.inflate(R.layout.fragment_gadget_take_away_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The buttons are wired and the scroll decorator is built before the presenter is
        // attached. loadImage's touch listener later depends on mScrollDecor.
        requireView().findViewById<ThemedButton>(R.id.btnAddToCartMain).setOnClickListener(mAddRemoveClickListener)
        requireView().findViewById<ThemedImageButton>(R.id.btnRemoveFromCart).setOnClickListener(mAddRemoveClickListener)
        requireView().findViewById<ThemedImageButton>(R.id.btnAddToCart).setOnClickListener(mAddRemoveClickListener)
        adjustSwipeRefreshLayout()
        // Attaching happens after the views are ready; the first data request follows in
        // onActivityCreated.
        mPresenter.attachView(this@TakeAwayDetailsFragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!isPoppingBackStack()) {
            mPresenter.viewIsReady()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key as the argument, so restoreState finds it in
        // savedInstanceState after recreation.
        outState.putParcelable(TakeAwayMainFragment.ARG_PRODUCT, mPresenter.getCurrentItem())
    }

    /**
     * Every row is set explicitly to visible or gone, so a previous item's layout never leaks into
     * the next. The adapter and sub-product list are cleared so that stale selections cannot be
     * read.
     */
    override fun onCurrentItemReady(item: RealmTakeAwayItem) {
        adjustSubgadgetsPanel(item)
        mSubProductsViewsArrayList = null
        mPriceSpinnerAdapter = null
        val remainQuantity = item.getRemainingQuantity()
        val piecesCount = item.getQuantityInPack()
        val alert = item.getRemainingQuantityAlert()
        val notLimited = item.isRemainingQuantityNotLimited
        val available: Boolean
        // The alert needs a limited stock strictly between 0 and the alert level. For example,
        // remaining 3 with alert 5 shows it; remaining 0 hides it and shows the not-available
        // label instead; remaining 5 hides it.
        if (!notLimited && remainQuantity < alert && remainQuantity > 0) {
            requireView().findViewById<TextView>(R.id.tvRemainItemsAlert).text = String.format(getString(R.string.take_away_remain_items_alert), remainQuantity)
            requireView().findViewById<TextView>(R.id.tvRemainItemsAlert).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvRemainItemsAlert).visibility = View.GONE
        }

        if (notLimited) {
            requireView().findViewById<TextView>(R.id.tvRemainQuantityLabel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvRemainQuantity).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvRemainQuantityLabel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvRemainQuantity).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvRemainQuantity).text = remainQuantity.toString()
        }
        // Single pieces hide the pack row unless isShowPacksForOne is set. For example, quantity 1
        // with the flag off hides it, and quantity 6 shows 6 through the formatted string.
        if (piecesCount <= 1 && !item.isShowPacksForOne) {
            requireView().findViewById<TextView>(R.id.tvPiecesInPack).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPiecesInPackLabel).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvPiecesInPack).text = String.format(getString(R.string.take_away_pieces_in_pack), piecesCount)
            requireView().findViewById<TextView>(R.id.tvPiecesInPack).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPiecesInPackLabel).visibility = View.VISIBLE
        }



        // An item is available when its stock is unlimited or above zero. A limited item with 0 or
        // less left shows the label, and a toast appears each time it is displayed.
        if (notLimited || remainQuantity > 0) {
            available = true
        } else {
            available = false
            requireView().findViewById<TextView>(R.id.tvNotAvailableForOrder).visibility = View.VISIBLE
            Toaster.showShort(activity, R.string.take_away_product_not_available_msg)
        }

        // Hides the label for available items, so the label from an earlier unavailable item does
        // not stay.
        if (available) {
            requireView().findViewById<TextView>(R.id.tvNotAvailableForOrder).visibility = View.GONE
        }


        val title = item.getName()
        val subtitle = item.getSubtitle()

        if (!TextUtils.isEmpty(subtitle)) {
            requireView().findViewById<TextView>(R.id.tvSubtitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSubtitle).text = subtitle
        } else {
            requireView().findViewById<TextView>(R.id.tvSubtitle).visibility = View.GONE
        }

        val barcode1 = item.getBarcode1()
        val barcode2 = item.getBarcode2()

        if (!TextUtils.isEmpty(barcode1)) {
            requireView().findViewById<TextView>(R.id.tvBarcode1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvBarcode1).text = barcode1
        } else {
            requireView().findViewById<TextView>(R.id.tvBarcode1).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(barcode2)) {
            requireView().findViewById<TextView>(R.id.tvBarcode2).visibility = View.VISIBLE
            // The second barcode is shown in parentheses after the first.
            requireView().findViewById<TextView>(R.id.tvBarcode2).text = "($barcode2)"
        } else {
            requireView().findViewById<TextView>(R.id.tvBarcode2).visibility = View.GONE
        }

        val status = item.status
        // The status row needs both a status object and a non-empty name.
        if (status != null && !TextUtils.isEmpty(status.name)) {
            requireView().findViewById<LinearLayout>(R.id.llStatus).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvStatus).text = status.name
        } else {
            requireView().findViewById<LinearLayout>(R.id.llStatus).visibility = View.GONE
        }

        val category = item.getCategoryName()
        if (!TextUtils.isEmpty(category)) {
            requireView().findViewById<LinearLayout>(R.id.llCategory).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCategory).text = category
        } else {
            requireView().findViewById<LinearLayout>(R.id.llCategory).visibility = View.GONE
        }

        val vendor = item.getVendor()
        if (!TextUtils.isEmpty(vendor)) {
            requireView().findViewById<LinearLayout>(R.id.llVendor).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvVendor).text = vendor
        } else {
            requireView().findViewById<LinearLayout>(R.id.llVendor).visibility = View.GONE
        }

        val descr = item.getDescription()
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        // Null or whitespace-only descriptions hide the web view entirely.
        if (descr != null && !descr.isBlank()) {
            requireView().findViewById<CustomWebView>(R.id.webViewDescription).visibility = View.VISIBLE
            requireView().findViewById<CustomWebView>(R.id.webViewDescription).loadData(descr)
        } else {
            requireView().findViewById<CustomWebView>(R.id.webViewDescription).visibility = View.GONE
        }
        loadImage(item)
        val price = item.getPrice()
        // Priced sizes replace the single price: the spinner shows them and the plain price row
        // below is then hidden.
        val hasPricedSizes = !ListUtils.isEmpty(item.getPricedSizes())
        if (hasPricedSizes) {
            requireView().findViewById<Spinner>(R.id.spinnerPrice).visibility = View.VISIBLE
            // A new adapter is built for every item and kept so that getSelectedPricedSize can map
            // the spinner position back to a TakeAwayPrice.
            mPriceSpinnerAdapter = PricesSpinnerAdapter(resources, item, currency)
            requireView().findViewById<Spinner>(R.id.spinnerPrice).adapter = mPriceSpinnerAdapter
        } else {
            requireView().findViewById<Spinner>(R.id.spinnerPrice).visibility = View.GONE
        }
        // The plain price row needs no priced sizes and either a positive price or
        // isShowPriceIfZero. For example, price 0 with the flag off hides the price, label,
        // initial price and currency.
        if (!hasPricedSizes && (price > 0 || item.isShowPriceIfZero)) {
            requireView().findViewById<TextView>(R.id.tvPrice).text = item.getFormattedPrice()
            requireView().findViewById<TextView>(R.id.tvCurrency).text = currency

            requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPriceLabel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvInitialPrice).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCurrency).visibility = View.VISIBLE
            // With a discount, the badge shows the discount and a percent sign, the initial price
            // is struck through, and the current price turns red.
            if (item.discount > 0) {
                val discountValue = item.getFormattedDiscount() + "%"
                requireView().findViewById<LinearLayout>(R.id.llSaleBadge).visibility = View.VISIBLE
                val saleText = requireView().findViewById<TextView>(R.id.tvSale)
                val priceText = requireView().findViewById<TextView>(R.id.tvInitialPrice)
                saleText.text = discountValue
                priceText.text = item.getFormattedInitialPrice()
                priceText.paintFlags = priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                requireView().findViewById<TextView>(R.id.tvPrice).setTextColor(Color.RED)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llSaleBadge).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvPrice).setTextColor(Color.BLACK)
                requireView().findViewById<TextView>(R.id.tvInitialPrice).text = null
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPriceLabel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvInitialPrice).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvCurrency).visibility = View.GONE
        }

        // Cart buttons appear only for available items that have a positive price, priced sizes,
        // or an allowance for zero-price purchase.
        // The minimum-quantity note is hidden first, so an earlier item's note never stays.
        requireView().findViewById<TextView>(R.id.tvBaseQty).visibility = View.GONE
        if (available && (price > 0 || allowPurchaseWithZeroPrice || hasPricedSizes)) {
            requireView().findViewById<ThemedImageButton>(R.id.btnAddToCart).visibility = View.VISIBLE
            requireView().findViewById<ThemedButton>(R.id.btnAddToCartMain).visibility = View.VISIBLE
            requireView().findViewById<ThemedImageButton>(R.id.btnRemoveFromCart).visibility = View.VISIBLE
            val baseQty = item.baseQty
            // The minimum-quantity note is shown only for a base quantity above 1.
            if (baseQty != null && baseQty > 1) {
                requireView().findViewById<TextView>(R.id.tvBaseQty).text = getString(R.string.minimum_amount_to_order_is_d, baseQty)
                requireView().findViewById<TextView>(R.id.tvBaseQty).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ThemedImageButton>(R.id.btnAddToCart).visibility = View.GONE
            requireView().findViewById<ThemedButton>(R.id.btnAddToCartMain).visibility = View.GONE
            requireView().findViewById<ThemedImageButton>(R.id.btnRemoveFromCart).visibility = View.GONE
        }

        // A non-null sub-product list rebuilds the sections, even when the list is empty.
        if (item.getSubproducts() != null) {
            initSubProductsView(item)
        } else {
            // An earlier item's sections go, as their selections are no longer read.
            requireView().findViewById<LinearLayout>(R.id.llSubproducts).removeAllViews()
        }
    }

    /**
     * Adds the share action; its selection is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.share_action, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The share item is consumed here by returning true; every other item goes to the
        // superclass.
        if (item != null && item.itemId == R.id.menu_item_share) {
            mPresenter.onSharePressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The presenter supplies the URL, which is shared as plain text through the activity.
     */
    override fun shareUrl(url: String) {
        ShareUtils.shareText(activity, url)
    }

    override fun enableEditCustomPriceButton(enable: Boolean) {
        // Only toggles the enabled state; visibility and the click listener are set in
        // initCustomPriceViews.
        requireView().findViewById<TextView>(R.id.btnEditPrice).isEnabled = enable
    }

    private fun adjustSwipeRefreshLayout() {
        // Without this flag no decorator is created, so over-scrolling never changes the item.
        if (jumpToNextItemWhileScrolling) {
            mScrollDecor = VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(requireView().findViewById<ScrollView>(R.id.scrollView)))
            // Over-scrolling far enough past an edge switches to the next or previous item on bounce back
            mScrollDecor!!.setOverScrollUpdateListener({ decor, state, offset ->
                if (Math.abs(offset) > 50 && (state == IOverScrollState.STATE_DRAG_START_SIDE || state == IOverScrollState.STATE_DRAG_END_SIDE)) {
                    // The limit is 50 raw pixels of offset, not dp. For example, a 60 px drag at
                    // either edge arms the swipe, and the next bounce back fires it.
                    mActivateSwipe = true
                } else if (state == IOverScrollState.STATE_BOUNCE_BACK && mActivateSwipe) {
                    mActivateSwipe = false
                    // A negative offset at bounce back counts as forward; a positive one counts as
                    // backward.
                    val forward = offset < 0
                    mPresenter.onSwipeNext(forward)
                }
            })
        }
    }

    /**
     * Builds the action bar controller with a listener that asks the presenter to open the
     * category picker.
     */
    override fun adjustCategoryPicker() {
        val categoryPickerListener = object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                mPresenter.onCategoryPickerPressed()
            }
        }
        mActionBarController = ActionBarController(supportActivity, realmGadget?.title, categoryPickerListener)
    }

    override fun setActionBarTitle(item: RealmTakeAwayItem?) {
        // Skipped while the fragment is not added, and does nothing before adjustCategoryPicker
        // has created the controller.
        if (isAdded) {
            mActionBarController?.setActionBarTitle(item?.rootItem?.name, item?.name)
        }
    }

    override fun showCategoryChooser(item: RealmTakeAwayItem?) {
        // Started from this fragment, so the result arrives in onActivityResult below.
        ChooseCategoryActivity.start(this@TakeAwayDetailsFragment, item, gadgetId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying data is forwarded; a cancelled chooser changes nothing. The
        // extra itself may still be null.
        if (requestCode == ChooseCategoryActivity.CATEGORY_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val category = data.getParcelableExtra<RealmTakeAwayItem?>(ChooseCategoryActivity.CATEGORY_ARG)
            mPresenter.onCategoryChooserPicked(category)
        }
    }

    /**
     * OK runs the supplied callback, while Cancel only dismisses the dialog without calling it.
     */
    override fun showBaseQtyMinAmountAlert(qty: Int, okUnit: () -> Unit) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(this@TakeAwayDetailsFragment.context!!.getString(R.string.warning_cart_minimum_amount_of_product, qty))
                .setPositiveButton(android.R.string.ok, { _, _ -> okUnit.invoke() })
                .setNegativeButton(android.R.string.cancel, { dialog, _ -> dialog.dismiss() })
                .show()
    }

    /**
     * A positive count switches the main button to the continue label and shows the count. For
     * example, qty 2 with qtyInPack 12 shows 2 and 12, and a null qtyInPack hides the second
     * figure.
     */
    override fun updateBadge(qty: Int, qtyInPack: Int?) {
        if (qty > 0) {
            requireView().findViewById<ThemedButton>(R.id.btnAddToCartMain).setText(R.string.button_continue)
            requireView().findViewById<TextView>(R.id.tvCountInCart).text = qty.toString()
            requireView().findViewById<TextView>(R.id.tvCountInCart).visibility = View.VISIBLE
            if (qtyInPack != null) {
                requireView().findViewById<TextView>(R.id.tvTotalCountInCart).text = qtyInPack.toString()
                requireView().findViewById<TextView>(R.id.tvTotalCountInCart).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvTotalCountInCart).visibility = View.GONE
            }
        } else {
            // With nothing in the cart, the label depends on applyFFG and both counters are
            // hidden.
            requireView().findViewById<ThemedButton>(R.id.btnAddToCartMain).setText(if (applyFFG) R.string.take_away_add_to_cart_ffg else R.string.take_away_add_to_cart)
            requireView().findViewById<TextView>(R.id.tvCountInCart).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTotalCountInCart).visibility = View.GONE
        }
    }
    /**
     * Returns early when the fragment is detached or there is no item; otherwise it passes the
     * item's sub-gadget ids to initSubgadgets.
     */
    private fun adjustSubgadgetsPanel(item: RealmTakeAwayItem?) {
        if (!isAdded || item == null) {
            return
        }

        initSubgadgets(item.subGadgetIds)
    }

    /**
     * Enabling underlines the whole label with a span and sets a listener that asks the presenter
     * to open the editor; disabling hides it.
     */
    override fun initCustomPriceViews(enable: Boolean) {
        if (enable) {
            val spannableString = SpannableString(getString(R.string.edit_price))
            spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.btnEditPrice).text = spannableString
            requireView().findViewById<TextView>(R.id.btnEditPrice).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnEditPrice).setOnClickListener (object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mPresenter.onButtonEditPricePressed()
                }
            })
        } else {
            requireView().findViewById<TextView>(R.id.btnEditPrice).visibility = View.GONE
        }
    }

    override fun showCustomPriceDialog(item: RealmTakeAwayItem) {
        // The dialog starts from the item's current price and the zero-price allowance. Setting
        // this fragment as its target with REQUEST_CODE gives the dialog a reference back here.
        val editCustomPriceDialogFragment = EditCustomPriceDialog.newInstance(item.getPrice(), currency, allowPurchaseWithZeroPrice)
        editCustomPriceDialogFragment.setTargetFragment(this@TakeAwayDetailsFragment, EditCustomPriceDialog.REQUEST_CODE)
        editCustomPriceDialogFragment.show(fragmentManager, EditCustomPriceDialog.TAG)
    }

    private fun loadImage(item: RealmTakeAwayItem) {
        val itemPhoto = item.photo
        // The original URL must be present even though the tablet and large sizes are loaded,
        // because the zoom viewer opens the original.
        if (itemPhoto != null && !TextUtils.isEmpty(itemPhoto.getOriginal())) {
            requireView().findViewById<ImageView>(R.id.ivPicture).visibility = View.VISIBLE
            // Caps the picture at half the screen height; for example, a 1920 px screen gives 960
            // px.
            requireView().findViewById<ImageView>(R.id.ivPicture).maxHeight = resources.displayMetrics.heightPixels / 2
            // The tablet size is the main image and the large size loads as its thumbnail with the
            // appear animation. The main request does not animate, and LogoTransformation is
            // applied to it.
            Glide.with(this@TakeAwayDetailsFragment)
                    .load(itemPhoto.getTablet())
                    .asBitmap()
                    .thumbnail(Glide.with(this@TakeAwayDetailsFragment)
                            .load(itemPhoto.getLarge())
                            .asBitmap()
                            .animate(R.anim.ams_image_appear))
                    .dontAnimate()
                    .transform(LogoTransformation(activity))
                    .into(requireView().findViewById<ImageView>(R.id.ivPicture))
            // A tap opens the original image full-screen; how a tap is detected depends on the
            // swipe mode.
            initImageViewListener {
                ZoomImageViewerFragment.start(activity!!, itemPhoto.getOriginal())
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivPicture).visibility = View.GONE
        }
    }

    /**
     * Without swipe mode a plain click listener is enough; with it, taps must be told apart from
     * drags by hand.
     */
    private fun initImageViewListener(listenerUnit:() -> Unit) {
        if (jumpToNextItemWhileScrolling) {
            // The image consumes touches, so forward them to the over-scroll decorator and detect taps by movement distance
            requireView().findViewById<ImageView>(R.id.ivPicture).setOnTouchListener (object : View.OnTouchListener {
                // Starts at -1 and holds the Y position of the last ACTION_DOWN for this listener
                // only.
                private var firstY: Float = -1f

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Every event goes to the decorator before tap detection, so a drag that
                    // starts on the picture still over-scrolls.
                    mScrollDecor?.onTouch(v, event)
                    when(event.getAction()) {
                        MotionEvent.ACTION_DOWN -> {
                            firstY = event.getY();
                        }
                        MotionEvent.ACTION_UP -> {
                            // Only vertical movement is measured. For example, at density 2 the
                            // limit is 20 px, so moving from 100 to 120 is not a tap but moving to
                            // 119 is.
                            if (Math.abs(event.getY() - firstY) < IMAGE_CLICK_THRESHOLD * resources.displayMetrics.density) {
                                listenerUnit.invoke();
                            }
                        }
                        else -> {
                        }
                    }
                    // Always consumes the event, so no other click or long-press handling reaches
                    // the picture in this mode.
                    return true
                }
            })
        } else {
            requireView().findViewById<ImageView>(R.id.ivPicture).setOnClickListener { listenerUnit.invoke() }
        }
    }

    /**
     * Builds one expandable section per sub-product after clearing the old sections and list. The
     * list receives entries in the same order as the sections on screen.
     */
    private fun initSubProductsView(takeAwayItem: RealmTakeAwayItem) {
        val subproducts = takeAwayItem.getSubproducts()
        mSubProductsViewsArrayList = ArrayList<SubProductsViews>()
        requireView().findViewById<LinearLayout>(R.id.llSubproducts).removeAllViews()

        val defaultMargin = resources.getDimensionPixelOffset(R.dimen.default_margin)
        for (subProduct in subproducts) {
            // Inflated without a parent; its layout parameters come from the final addView into
            // the container.
            var expandableLayout = View.inflate(activity, R.layout.fragment_gadget_take_away_detail_expanded_layout, null) as ExpandableLayout
            expandableLayout.setPadding(0, defaultMargin, 0, 0)
            val headerText = expandableLayout.headerLayout.findViewById<TextView>(R.id.header_text)
            headerText.text = subProduct.name
            val contentLayout = expandableLayout.contentLayout.findViewById<LinearLayout>(R.id.content_layout)
            // A limited sub-product allows one choice, shown as radio buttons; otherwise
            // checkboxes allow any number of choices.
            if (subProduct.isLimited) {
                val newRadioGroup = RadioGroup(activity)
                for (subProductChild in subProduct.children) {
                    val radioButton = ThemedRadioButton(activity)
                    var text = subProductChild.name
                    // The price suffix uses Locale.US with two decimals. For example, a price of
                    // 1.5 appends " - 1.50" and the currency; a zero price is added only when
                    // isShowPriceIfZero is set.
                    if (subProductChild.price > 0 || takeAwayItem.isShowPriceIfZero) {
                        text += String.format(Locale.US, " - %.2f %s", subProductChild.price, currency)
                    }
                    radioButton.text = text
                    // The child id becomes the view id, and getSubproductsIds and
                    // checkedRadioButtonId read it back as the selected id.
                    radioButton.id = subProductChild.id.toInt()
                    newRadioGroup.addView(radioButton)
                }
                contentLayout.addView(newRadioGroup)
                mSubProductsViewsArrayList?.add(TakeAwayDetailsFragment.SubProductsViews(subProduct.isLimited, newRadioGroup))
            } else {
                val checkBoxes = ArrayList<CheckBox>()
                for (subProductChild in subProduct.getChildren()) {
                    var checkBox = ThemedCheckBox(activity)
                    var text = subProductChild.name
                    if (subProductChild.price > 0 || takeAwayItem.isShowPriceIfZero) {
                        text += String.format(Locale.US, " - %.2f %s", subProductChild.price, currency)
                    }
                    checkBox.text = text
                    checkBox.id = subProductChild.id.toInt()
                    checkBoxes.add(checkBox)
                    contentLayout.addView(checkBox)
                }
                mSubProductsViewsArrayList?.add(TakeAwayDetailsFragment.SubProductsViews(subProduct.isLimited, checkBoxArrayList = checkBoxes))
            }
            // When showSubProducts is set, sections start expanded; otherwise they stay collapsed
            // until tapped.
            if (showSubProducts) {
                expandableLayout.show()
            }
            requireView().findViewById<LinearLayout>(R.id.llSubproducts).addView(expandableLayout);
        }
    }

    /**
     * Maps the spinner's current position through the adapter; returns null when the item has no
     * priced sizes.
     */
    override fun getSelectedPricedSize(): TakeAwayPrice? {
        return mPriceSpinnerAdapter?.getItem(requireView().findViewById<Spinner>(R.id.spinnerPrice).selectedItemPosition)
    }

    /**
     * Collects ids in section order. A radio section adds at most one id, and -1 means nothing was
     * chosen; a checkbox section adds every checked id. The result is empty when there are no
     * sections.
     */
    override fun getSubproductsIds(): ArrayList<Int> {
        var selectedSubProductItems = ArrayList<Int>()
        mSubProductsViewsArrayList?.forEach {
            if (it.isLimited) {
                val checkedRadioButtonId = it.radioGroup?.checkedRadioButtonId ?: -1
                if (checkedRadioButtonId != -1) {
                    selectedSubProductItems.add(checkedRadioButtonId)
                }
            } else {
                // The inner it is each CheckBox and then the list of ids, not the SubProductsViews
                // entry.
                it.checkBoxArrayList?.filter {it.isChecked }?.map { it.id }?.let {
                    selectedSubProductItems.addAll(it) }
            }

        }

        return selectedSubProductItems
    }

    /**
     * A null price is ignored. Otherwise the presenter is told first, then the price shows with
     * two decimals in Locale.US, for example 7.5 becomes 7.50, in black with the initial price
     * hidden.
     */
    override fun onPriceReady(price: Float?) {
        if (price != null) {
            mPresenter.onCustomPriceSet(price)
            val tvPrice = requireView().findViewById<TextView>(R.id.tvPrice)
            tvPrice.text = String.format(Locale.US, "%.2f", price)
            tvPrice.setTextColor(Color.BLACK)
            requireView().findViewById<TextView>(R.id.tvInitialPrice).visibility = View.GONE
        }
    }

    /**
     * Navigation into another item is delegated to TakeAwayMainFragment with this fragment as the
     * source.
     */
    override fun loadChildFragment(item: RealmTakeAwayItem, addToBackStack: Boolean, returnToRoot: Boolean) {
        TakeAwayMainFragment.openChildFragment(this@TakeAwayDetailsFragment, item, addToBackStack, returnToRoot)
    }

    override fun openRootLevel() {
        // Works only when the host activity implements BottomBarInteractionListener; otherwise
        // nothing happens.
        if (activity is BottomBarInteractionListener) {
            (activity as BottomBarInteractionListener).openFragmentById(R.id.btnProducts)
        }
    }

    override fun openCart() {
        // Like openRootLevel, this needs a host implementing BottomBarInteractionListener and
        // selects the cart entry instead.
        if (activity is BottomBarInteractionListener) {
            (activity as BottomBarInteractionListener).openFragmentById(R.id.btnCart)
        }
    }

    /**
     * Detaching before super stops the presenter from calling into this view while its views are
     * being destroyed.
     */
    override fun onDestroyView() {
        mPresenter.detachView()
        super.onDestroyView()
    }

}
