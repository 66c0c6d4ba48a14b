/*
 * Binds each cart line in a RecyclerView and passes removal taps to a CartCallback set by its
 * owner; the adapter never changes its list itself. The owner replaces the list through setData
 * for a full refresh, or through setDataAfterRemoval. That setter animates only the removed row,
 * so the new list must be the old one minus that index. Each bind looks up the product's gadget in
 * Realm to get the currency code.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.OrderItem
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import io.realm.Realm
import java.util.Locale

/**
 * The cart's lines: product (and size), extras, quantity and price in the shop's currency, a
 * mark on those no longer available, and a button that removes the line.
 */
class CartAdapter(private val activity: FragmentActivity, private val realm: Realm) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {

    /** One line of the cart. */
    class CartItem(val orderItem: OrderItem)

    interface CartCallback {
        fun onRemoveItem(cartItem: CartItem, index: Int)
    }

    /**
     * Replaced by the two setters and never modified in place.
     */
    private var mItems: List<CartItem> = emptyList()
    private var mCallback: CartCallback? = null

    fun setData(items: List<CartItem>) {
        mItems = items
        notifyDataSetChanged()
    }

    fun setDataAfterRemoval(items: List<CartItem>, index: Int) {
        mItems = items
        notifyItemRemoved(index)
    }

    fun setCartCallback(callback: CartCallback) {
        mCallback = callback
    }

    override fun getItemCount() = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_gadget_take_away_cart_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cartItem = mItems[position]
        val item = cartItem.orderItem
        // Looked up for every row: a product without a gadget id queries id 0, and a missing
        // gadget or currency gives an empty code.
        val currency = realm.where(RealmGadget::class.java).equalTo("id", item.product?.addedWidgetId ?: 0)
                .findFirst()?.settings?.currency?.code ?: ""
        // Null parts are dropped, giving "Pizza, Large" or just "Pizza".
        holder.tvTitle.text = listOfNotNull(item.product?.name, item.size?.name).joinToString(", ")
        holder.tvSubProducts.text = item.subProducts?.joinToString("\n") {
            // Locale.US keeps a dot as the decimal point in any device language, as in "+ Cheese ×
            // 2: 1.50 EUR".
            String.format(Locale.US, "+ %s × %d: %.2f %s", it.subProduct?.name, it.quantity, it.price, currency)
        }
        holder.tvSubProducts.visibility = if (item.subProducts.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.tvPrice.text = String.format(Locale.US, "%d × %.2f %s", item.quantity, item.price, currency)
        holder.tvNotAvailable.visibility = if (item.available) View.GONE else View.VISIBLE
        holder.btnRemove.setOnClickListener {
            // Read at tap time rather than at bind time, because removals shift rows without
            // rebinding them; NO_POSITION means the row is leaving the list.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                mCallback?.onRemoveItem(mItems[index], index)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvSubProducts: TextView = view.findViewById(R.id.tvSubProducts)
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
        val tvNotAvailable: TextView = view.findViewById(R.id.tvNotAvailable)
        val btnRemove: ImageButton = view.findViewById(R.id.btnRemove)
    }
}
