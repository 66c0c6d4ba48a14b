/*
 * Shows the details of one take-away order, read from the fragment arguments, and lets the user
 * order the same items again. onViewCreated loads the order, the gadget list and a filter id, then
 * sets up the action bar and fills a status label. It then appends rows to the prices container
 * through the inner ViewBuilder, in this order: date, payment solution, delivery type, item lines
 * with sub-products, custom options, custom fields, discount, tax and total. The "buy again" text
 * in the action bar and the floating button both send clicks to onClick. onClick sends a reorder
 * request only if addPrices counted at least one item whose product belongs to a listed gadget.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.order_history

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.StringRes
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.SpinnerAdapter
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayReorderRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.PaymentSolution
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.bumptech.glide.Glide
import com.google.api.client.util.DateTime

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class TakeAwayOrderDetails : TakeAwayBaseFragment(), View.OnClickListener {

    /**
     * Set in onViewCreated, so reading it earlier, including through actionBarTitle, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOrder: TakeAwayOrder
    /**
     * Counts items whose product's addedWidgetId matches an entry of mGadgetsList; addPrices
     * resets and fills it, and onClick needs it above zero to reorder.
     */
    private var mNumberOfActualWidgets = 0
    
    /**
     * Source of gadget titles for item rows; when it is null no name resolves, the counter stays 0
     * and every reorder click shows an error.
     */
    private var mGadgetsList: List<SpinnerAdapter.SpinnerItem>? = null
    private var mGadgetFilterId: Long = 0
    
    /**
     * For an order with id 42 and 3 items this gives "Ord #42 (3)"; a null item list counts as 0.
     */
    private val actionBarTitle: String
        get() {
            val numberOfProducts = if (mOrder.items != null) mOrder.items!!.size else 0
            return "Ord #" + mOrder.id + " (" + numberOfProducts + ")"
        }

    /**
     * When the base class reports a back-stack pop, no view is inflated, and onViewCreated is then
     * not called for this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (isPoppingBackStack) {
            null
        } else inflater.inflate(R.layout.fragment_gadget_take_away_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails with a NullPointerException if the fragment was built without arguments;
        // newInstance stores the order under this key.
        mOrder = arguments!!.getParcelable(ORDER_ARG)
        mGadgetsList = arguments!!.getParcelableArrayList(TakeAwayOrderHistory.GADGETS_LIST_ARG)
        // Falls back to 0 when the key is absent.
        mGadgetFilterId = arguments!!.getLong(TakeAwayOrderHistory.FILTER_GADGET_ARG, 0L)
        
        if (applyFFG) {
            (requireView().findViewById<View>(R.id.tvOrderDetails)  as TextView).setText(R.string.order_details_ffg)
            (requireView().findViewById<View>(R.id.fab)  as FloatingActionButton).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_price))
        }
        // Runs after mOrder is assigned because the title is built from the order.
        initActionBar()
        setViews()
    }

    /**
     * Requires a non-null status, since both lookups force-unwrap it.
     */
    private fun setViews() {
        (requireView().findViewById<View>(R.id.tvStatus)  as TextView).text = TakeAwayOrderHistory.getStatus(activity!!, mOrder.status!!)
        (requireView().findViewById<View>(R.id.tvStatus)  as TextView).background = TakeAwayOrderHistory.getBackgroundForStatus(activity!!, mOrder.status!!)

        initFab()
        generateViews()

    }

    /**
     * Each builder appends to the end of the same container, so the order of these calls is the
     * order of the rows on screen.
     */
    private fun generateViews() {

        addDate()
        addPaymentSolution()
        addDeliveryType()
        addPrices()
    }

    /**
     * One name-and-price row per option, followed by a divider only when the list has entries;
     * addPrices calls it right after the item rows.
     */
    private fun addCustomOptions() {
        if (!ListUtils.isEmpty(mOrder.customOptions)) {
            for (opt in mOrder.customOptions!!) {
                ViewBuilder()
                        .setName(opt.optionName)
                        .setPrice(opt.price)
                        .addToContainer()
            }
            addDividerView(false)
        }
    }
    
    /**
     * Joins every field with a non-empty value into one row of "title: value" lines, each ending
     * in a newline. For example, two filled fields give a two-line text with a trailing newline.
     * If no value is filled, neither the row nor the divider is added. A null element in the list
     * throws.
     */
    private fun addCustomFields() {
        if (!ListUtils.isEmpty(mOrder.customFields)) {
            val fieldsValue = StringBuilder()
            for (field in mOrder.customFields!!) {
                if (!TextUtils.isEmpty(field!!.value)) {
                    fieldsValue.append(field.title).append(": ").append(field.value).append("\n")
                }
            }
            if (fieldsValue.length > 0) {
                ViewBuilder()
                        .setName(fieldsValue.toString())
                        .addToContainer()
                addDividerView(true)
            }
        }
    }

    /**
     * Adds a row only when the order has a payment solution and a display name can be found for
     * it.
     */
    private fun addPaymentSolution() {
        if (mOrder.paymentSolution != null) {
            val name = PaymentSolution.getPaymentSolutionNameByType(activity!!, mOrder.paymentSolution)
            if (name != null) {
                ViewBuilder()
                        .setName(R.string.take_away_payment_solution)
                        .setValue(name)
                        .addToContainer()
                addDividerView(false)
            }
        }
    }

    /**
     * Only "delivery" and "pick_up" produce a row; any other value, including null, adds nothing,
     * and no divider follows.
     */
    private fun addDeliveryType() {
        if ("delivery" == mOrder.deliveryType) {
            ViewBuilder()
                    .setName(getString(R.string.take_away_delivery_type))
                    .setValue(getString(R.string.take_away_delivery_name_delivery))
                    .addToContainer()
        } else if ("pick_up" == mOrder.deliveryType) {
            ViewBuilder()
                    .setName(getString(R.string.take_away_delivery_type))
                    .setValue(getString(R.string.take_away_delivery_name_pickup))
                    .addToContainer()
        }
    }

    /**
     * Puts a right-aligned red "buy again" text view into the action bar as its custom view, but
     * only when an action bar exists. Clicks on it go to onClick, the same handler as the floating
     * button.
     */
    private fun initActionBar() {
        val supportActionBar = supportActivity.supportActionBar
        if (supportActionBar != null) {
            ActionBarUtils.setTitle(activity, actionBarTitle)

            // "Buy again" button shown in the action bar
            val textView = TextView(activity)
            textView.setText(if (applyFFG) R.string.order_history_buy_again_ffg else R.string.order_history_buy_again)
            textView.isAllCaps = true

            // Reads the theme's selectable background so the text gives touch feedback; the typed
            // array is recycled once the id has been read.
            val a = activity!!.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
            // Yields 0 when the theme lacks the attribute, and setBackgroundResource(0) then
            // clears the background.
            val backgroundResource = a.getResourceId(0, 0)
            textView.setBackgroundResource(backgroundResource)
            a.recycle()

            val margin = resources.getDimensionPixelSize(R.dimen.default_margin_small)
            textView.setPadding(margin, margin, margin, margin)
            textView.setTextColor(Color.RED)
            textView.gravity = Gravity.RIGHT

            supportActionBar.setCustomView(textView, ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
            supportActionBar.setDisplayShowCustomEnabled(true)

            textView.setOnClickListener(this)
        }
    }

    /**
     * Tints the floating button from the app settings and routes its clicks to onClick.
     */
    private fun initFab() {
        (requireView().findViewById<View>(R.id.fab)  as FloatingActionButton).setOnClickListener(this)
        val settings = AppContentSettings.getInstance()
        // A state list uses the first set that matches, so the pressed state must come before the
        // empty set, which matches every state. Pressed gets backgroundColor and every other state
        // gets secondaryBackgroundColor.
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()
        )
        val colors = intArrayOf(
                settings.backgroundColor,
                settings.secondaryBackgroundColor
        )
        val tint = ColorStateList(states, colors)
        (requireView().findViewById<View>(R.id.fab)  as FloatingActionButton).backgroundTintList = tint
    }
    
    /**
     * Linear search that returns the first match's title, or null when the id or the list is null
     * or no entry matches.
     */
    private fun getGadgetNameById(id: Long?): String? {
        if (id == null || mGadgetsList == null) return null
        val found = mGadgetsList!!.firstOrNull { it.id == id }
        return found?.title
    }

    /**
     * Parses createdAt as RFC 3339 and shows it as day, full month name, year and 24-hour time in
     * the default locale. Only NumberFormatException is caught, and it skips the date row and its
     * divider.
     */
    private fun addDate() {
        try {
            val dateTime = DateTime.parseRfc3339(mOrder.createdAt)
            val date = Date(dateTime.value)
            val locale = Locale.getDefault()
            val formatted = SimpleDateFormat("dd MMMM yyyy, HH:mm", locale).format(date)
            ViewBuilder()
                    .setName(R.string.date)
                    .setValue(formatted)
                    .addToContainer()
            addDividerView(false)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    /**
     * Resetting here keeps a repeated call from adding to the earlier count.
     */
    private fun addPrices() {
        mNumberOfActualWidgets = 0
        if (mOrder.items != null) {
            var productsPrice = 0.0
            var initialPrice = 0.0
            for (item in mOrder.items!!) {
                // Items without a product are left out entirely, both from the sums and from the
                // rows.
                if (item.product == null) {
                    continue
                }
                val product = item.product
                // Running totals used for the discount row. For example, price 8 with initial
                // price 10 and quantity 2 adds 16 and 20.
                productsPrice += item.price * item.quantity
                initialPrice += item.initialPrice * item.quantity
                
                // only products from known gadgets can be reordered
                val gadgetName = getGadgetNameById(product.addedWidgetId)
                if (gadgetName != null) {
                    mNumberOfActualWidgets++
                }
                
                val title = StringBuilder()
                title.append(product.name)
                title.append(" (").append(item.quantity)
                // With quantity 2 and a pack of 6 the title reads "Name (2x6)"; with a pack of 1
                // and packs hidden it reads "Name (2)".
                if (product.quantityInPack > 1 || product.isShowPacksForOne) {
                    title.append("x").append(product.quantityInPack)
                }
                title.append(")")
                
                // The second barcode is shown only next to a first one.
                if (!TextUtils.isEmpty(product.barcode1)) {
                    title.append("\n").append(product.barcode1)
                    if (!TextUtils.isEmpty(product.barcode2)) {
                        title.append(" (").append(product.barcode2).append(")")
                    }
                }
                
                // The row shows the undiscounted amount, initial price times quantity, with a
                // strike-through when the product has a deletion time. Any reduction appears once,
                // in the discount row below.
                ViewBuilder()
                        .setGadgetName(gadgetName)
                        .setName(title.toString())
                        .setImageUrl(product.originalPhoto)
                        .setRemoved(product.deletedAt != null)
                        .setAvailable(item.available)
                        .setPrice(item.initialPrice * item.quantity)
                        .addToContainer()
                
                // Each sub-product gets its own row priced at price times quantity; a null element
                // or a null subProduct throws.
                if (item.subProducts != null) {
                    for (sub in item.subProducts!!) {
                        ViewBuilder()
                                .setName(sub!!.subProduct!!.name)
                                .setPrice(sub.price * sub.quantity)
                                .addToContainer()
                    }
                }
            }

            // Closes the item list with a divider even when no item row was added.
            addDividerView(false)
            addCustomOptions()
            addCustomFields()

            // Shown only when the charged sum is below the initial sum; with the numbers above, 16
            // − 20 gives a red row of −4.
            if (productsPrice - initialPrice < 0) {
                val message = if (applyFFG) R.string.order_details_discount_ffg else R.string.order_details_discount
                ViewBuilder()
                        .setName(message)
                        .setPrice(productsPrice - initialPrice)
                        .setTextColor(Color.RED)
                        .addToContainer()
            }

            // tax part already included in the total price
            val taxRate = 1f + mOrder.taxPercent / 100
            val exciseTax = mOrder.totalPrice * (1 - 1 / taxRate)
            if (exciseTax > 0) {
                ViewBuilder()
                        .setName(getString(R.string.take_away_including_tax_label))
                        .setPrice(exciseTax)
                        .addToContainer()
            }
        }
        // The total row is added even when the order has no item list; its label is upper-cased in
        // the default locale.
        val total = if (applyFFG) R.string.order_details_total_ffg else R.string.order_details_total
        ViewBuilder()
                .setName(getString(total).toUpperCase())
                .setPrice(mOrder.totalPrice)
                .addToContainer()
    }

    /**
     * A large divider is inset by the default margin on the left, and a normal one by the
     * order-details left margin. It is inflated against the container to get margin layout params,
     * but not attached until addView.
     */
    private fun addDividerView(large: Boolean) {
        val dividerView = LayoutInflater.from(activity).inflate(R.layout.divider_solid, requireView().findViewById(R.id.llPricesContainer)  as LinearLayout, false)
        val margin = resources.getDimensionPixelSize(R.dimen.order_details_left_margin)
        val marginHeight = resources.getDimensionPixelSize(R.dimen.default_margin)
        val param = dividerView.layoutParams
        if (param is ViewGroup.MarginLayoutParams) {
            if (large) {
                param.setMargins(marginHeight, marginHeight, 0, marginHeight)
            } else {
                param.setMargins(margin, marginHeight, 0, marginHeight)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llPricesContainer).addView(dividerView)
    }

    /**
     * Shared by the action-bar text and the floating button; it needs at least one item from a
     * known gadget, which addPrices counts during view setup.
     */
    override fun onClick(view: View) {
        if (mNumberOfActualWidgets > 0) {
            reorderRequest()
        } else {
            Toaster.showError(activity, R.string.take_away_product_not_available_msg)
        }
    }

    /**
     * Both callbacks stop the progress indicator. A failure does nothing more, and a success opens
     * the cart only while the fragment is still added.
     */
    private fun reorderRequest() {
        startProgress()
        val request = TakeAwayReorderRequest(gadgetId, mOrder.id)
        mSingleThreadSpiceManager.execute(request, object : RequestListener<TakeAwayOrder>() {
            override fun onRequestFailure(spiceException: Throwable) {
                stopProgress(false)
            }

            override fun onRequestSuccess(cartOrderResponse: TakeAwayOrder?) {
                stopProgress(false)
                if (isAdded) {
                    // Passes the server's order, which may be null, and the number of deleted
                    // products counted from the order shown here.
                    TakeAwayOrderHistory.openCart(this@TakeAwayOrderDetails, cartOrderResponse, TakeAwayOrderHistory.getDeletedProductsCount(mOrder))
                }
            }
        })
    }

    /**
     * Each instance describes one row. The setters return the builder for chaining, and
     * addToContainer inflates the row and appends it to the prices container. Defaults are black,
     * not bold, available and not removed.
     */
    private inner class ViewBuilder {
        private var name: String? = null
        private var value: String? = null
        private var price: Double? = null
        private var isBold: Boolean = false
        private var gadgetName: String? = null
        private var isAvailable = true
        private var isRemoved = false
        private var imageUrl: String? = null

        @ColorInt
        private var textColor = Color.BLACK

        fun setAvailable(available: Boolean): ViewBuilder {
            isAvailable = available
            return this
        }

        fun setBold(value: Boolean): ViewBuilder {
            this.isBold = value
            return this
        }

        fun setName(name: String): ViewBuilder {
            this.name = name
            return this
        }

        fun setName(@StringRes name: Int): ViewBuilder {
            this.name = getString(name)
            return this
        }

        fun setTextColor(@ColorInt textColor: Int): ViewBuilder {
            this.textColor = textColor
            return this
        }

        fun setImageUrl(imageUrl: String?): ViewBuilder {
            this.imageUrl = imageUrl
            return this
        }

        fun setValue(value: String): ViewBuilder {
            this.value = value
            return this
        }

        fun setGadgetName(gadgetName: String?): ViewBuilder {
            this.gadgetName = gadgetName
            return this
        }

        fun setPrice(price: Double): ViewBuilder {
            this.price = price
            return this
        }

        fun setRemoved(isRemoved: Boolean): ViewBuilder {
            this.isRemoved = isRemoved
            return this
        }

        /**
         * Inflates a row and fills title, value, picture and availability from the builder's
         * fields, so every setter must be called before this.
         */
        fun addToContainer(): View {
            val view = LayoutInflater.from(activity as Context).inflate(R.layout.fragment_gadget_take_away_order_price_item, requireView().findViewById(R.id.llPricesContainer)  as LinearLayout, false)

            val tvTitle = view.findViewById<View>(R.id.tvTitle)  as TextView
            val tvValue = view.findViewById<View>(R.id.tvValue)  as TextView
            val tvNotAvailable = view.findViewById<View>(R.id.tvNotAvailable)  as TextView
            val imageView = view.findViewById<View>(R.id.ivPicture)  as ImageView

            // The picture is hidden when the URL is null or empty.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(this@TakeAwayOrderDetails)
                        .load(imageUrl)
                        .into(imageView)
            } else {
                imageView.visibility = View.GONE
            }

            tvTitle.text = name

            // A set price takes precedence over value. It is formatted with two decimals and the
            // currency, so −4.0 with currency "EUR" reads "-4.00 EUR" in an English locale.
            if (price == null) {
                tvValue.text = value
            } else {
                val locale = Locale.getDefault()
                val text = String.format(locale, "%.2f %s", price, currency)
                tvValue.text = text
            }

            // The row is attached before styling, which still applies because the same view
            // objects are changed afterwards.
            requireView().findViewById<LinearLayout>(R.id.llPricesContainer).addView(view)

            tvTitle.setTextColor(textColor)
            tvValue.setTextColor(textColor)

            if (isBold) {
                tvTitle.setTypeface(null, Typeface.BOLD)
                tvValue.setTypeface(null, Typeface.BOLD)
            }

            // Strikes through the title of products that were removed.
            if (isRemoved) {
                tvTitle.paintFlags = tvTitle.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            // The not-available label shows only when the item was marked unavailable.
            tvNotAvailable.visibility = if (isAvailable) View.GONE else View.VISIBLE
            return view
        }
    }

    companion object {
        private const val ORDER_ARG = "order_arg"
        private const val CURRENCY_ARG = "currency_arg"

        /**
         * Builds the fragment with all the arguments that onViewCreated reads; the order must be
         * present, because it is unwrapped into a non-null field.
         */
        fun newInstance(gadgetId: Long, order: TakeAwayOrder, currency: String, gadgetFilterId: Long, gadgetsList: ArrayList<SpinnerAdapter.SpinnerItem>?): Fragment {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putString(CURRENCY_ARG, currency)
            args.putParcelable(ORDER_ARG, order)
            args.putLong(TakeAwayOrderHistory.FILTER_GADGET_ARG, gadgetFilterId)
            args.putParcelableArrayList(TakeAwayOrderHistory.GADGETS_LIST_ARG, gadgetsList)
            val fragment = TakeAwayOrderDetails()
            fragment.arguments = args
            return fragment
        }
    }
}
