/*
 * Keeps one product's state: the product, its quantity in the cart and a pending custom price.
 * That state reaches the view through requests run on the view's spice manager. viewIsReady and a
 * successful swipe call showItem, which resets the price and the badge and then fetches the cart
 * to count this product. Add and remove requests answer through cartListener, which feeds the new
 * counts to showQuantity. restoreState must come first: showItem and the cart, share and swipe
 * actions return early while no product is set.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import com.lannoren.appmakerstorenative.base.BaseGadgetMvpPresenter
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayAddToCartRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayNextItemRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRemoveFromCartRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity

/**
 * A product's screen: the product, how many of it the cart holds, adding (at least its least
 * quantity) and removing, its price of the user's own, and the next or previous product.
 */
class TakeAwayDetailsPresenter : BaseGadgetMvpPresenter<TakeAwayDetailsView>(), TakeAwayDetailsMvpPresenter {

    private var mItem: RealmTakeAwayItem? = null
    private var mReturnToRoot = false
    /**
     * Null means the product's own price. onCustomPriceSet sets it, showItem clears it, and
     * addToCart sends it.
     */
    private var mCustomPrice: Float? = null
    /**
     * The product's total quantity over all its cart lines. It is 0 until the cart answers, and
     * the add and remove actions depend on it.
     */
    private var mQuantity = 0

    override fun restoreState(item: RealmTakeAwayItem?, returnToRoot: Boolean) {
        mItem = item
        mReturnToRoot = returnToRoot
    }

    override fun getCurrentItem(): RealmTakeAwayItem? = mItem

    override fun viewIsReady() {
        view?.adjustCategoryPicker()
        showItem()
    }

    private fun showItem() {
        val item = mItem ?: return
        // Clearing it here stops a price chosen for the previous product from carrying over after
        // a swipe.
        mCustomPrice = null
        view?.setActionBarTitle(item)
        view?.onCurrentItemReady(item)
        view?.initCustomPriceViews(item.isCustomPrice)
        // Shows 0 and enables the price button until the cart answers. The null total leaves the
        // bottom bar's badge as it is.
        showQuantity(0, null)
        view?.spiceManager?.execute(TakeAwayShowCartRequest(view?.activity, gadgetId), listener<TakeAwayOrder> { order ->
            val lines = order?.items?.filter { it.product?.id == item.id }
            // The product may sit in several cart lines, so their quantities are summed: lines of
            // 2 and 3 show 5. A null order shows 0 and leaves the bottom bar untouched.
            showQuantity(lines?.sumBy { it.quantity } ?: 0, order?.items?.sumBy { it.quantity })
        })
    }

    /** The cart's quantity of the product, and of all items on the bottom bar when known. */
    private fun showQuantity(quantity: Int, totalQuantity: Int?) {
        mQuantity = quantity
        val inPack = mItem?.quantityInPack ?: 0
        // With quantityInPack 6 and 2 in the cart, the badge shows 2 and 12 pieces. A pack of 0 or
        // 1 passes null.
        view?.updateBadge(quantity, if (inPack > 1) quantity * inPack else null)
        // A price of the user's own is set before the product goes into the cart.
        view?.enableEditCustomPriceButton(quantity == 0)
        if (totalQuantity != null) {
            (view?.activity as? TakeAwayActivity)?.bottomBarController?.updateBadgeCount(totalQuantity)
        }
    }

    /**
     * The getter calls listener anew on each read. A reply sets both the product count and the
     * total, and a null reply shows 0.
     */
    private val cartListener
        get() = listener<TakeAwayAddToCartResponse> { showQuantity(it?.quantity ?: 0, it?.totalQuantity) }

    override fun onButtonAddToCartPressed() {
        val baseQty = mItem?.baseQty ?: 0
        // The least quantity applies only to the first add. With baseQty 4 and none in the cart,
        // confirming the alert adds 4, and every later press adds 1.
        if (mQuantity == 0 && baseQty > 1) {
            view?.showBaseQtyMinAmountAlert(baseQty) { addToCart(baseQty) }
        } else {
            addToCart(1)
        }
    }

    private fun addToCart(quantity: Int) {
        val item = mItem ?: return
        val entity = TakeAwayAddToCartEntity()
        entity.productId = item.id
        entity.sizeId = view?.getSelectedPricedSize()?.id
        entity.subProductIds = view?.getSubproductsIds()
        entity.quantity = quantity
        // The price button is enabled only at quantity 0, so a custom price can go out only with
        // the first add.
        entity.price = mCustomPrice
        view?.spiceManager?.execute(TakeAwayAddToCartRequest(view?.activity, gadgetId, entity), cartListener)
    }

    override fun onRemoveButtonPressed() {
        val item = mItem ?: return
        // Nothing is sent while the cart holds none. The request names only the product, with no
        // size or quantity.
        if (mQuantity > 0) {
            view?.spiceManager?.execute(TakeAwayRemoveFromCartRequest(view?.activity, gadgetId, item.id), cartListener)
        }
    }

    /** With the product in the cart, the main button goes on to the cart. */
    override fun onButtonAddToCartMainPressed() {
        if (mQuantity > 0) {
            view?.openCart()
        } else {
            onButtonAddToCartPressed()
        }
    }

    override fun onButtonEditPricePressed() {
        mItem?.let { view?.showCustomPriceDialog(it) }
    }

    override fun onCustomPriceSet(price: Float) {
        mCustomPrice = price
    }

    override fun onSharePressed() {
        val item = mItem ?: return
        // Builds the link from the gadget and product ids: gadget 7 and product 42 give the domain
        // followed by /gadgets/7/datas/42.
        view?.shareUrl("${LannorenApi.BASE_APPM_DOMAIN}/gadgets/$gadgetId/datas/${item.id}")
    }

    override fun onSwipeNext(forward: Boolean) {
        val item = mItem ?: return
        // The server picks the neighbouring product in the given direction. A null answer keeps
        // the current product on screen.
        view?.spiceManager?.execute(TakeAwayNextItemRequest(gadgetId, item.id, forward), listener<RealmTakeAwayItem> {
            if (it != null) {
                mItem = it
                showItem()
            }
        })
    }

    override fun onCategoryPickerPressed() {
        view?.showCategoryChooser(mItem)
    }

    /**
     * Null means the root level was picked. Otherwise the picked product's screen goes on the back
     * stack and keeps this screen's return-to-root flag.
     */
    override fun onCategoryChooserPicked(item: RealmTakeAwayItem?) {
        if (item == null) {
            view?.openRootLevel()
        } else {
            view?.loadChildFragment(item, true, mReturnToRoot)
        }
    }
}
