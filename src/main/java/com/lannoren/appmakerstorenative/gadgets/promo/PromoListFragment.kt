/*
 * Shows one gadget's promotions in a RecyclerView fed by an asynchronous Realm query. newInstance
 * adds a list type and a root flag to the gadget's arguments. onViewCreated sets the screen title
 * for a root list, and only for the promo type does it run the query and bind the results. The
 * query's listener refreshes the adapter and ends the progress each time the stored content
 * changes, and onDestroyView detaches that listener.
 */
package com.lannoren.appmakerstorenative.gadgets.promo

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.realm.RealmPromo
import com.lannoren.appmakerstorenative.data.realm.RealmPromoContent
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import io.realm.RealmResults

/**
 * A promo gadget's promotions from its stored content (promo/datas.json), shown again whenever
 * that content is stored anew.
 */
class PromoListFragment : BaseRealmGadgetFragment() {

    /**
     * Kept so the listener can be removed in onDestroyView. It stays null until a promo list has
     * run its query.
     */
    private var mContent: RealmResults<RealmPromoContent>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_view_with_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root list names the screen after its gadget.
        if (arguments!!.getBoolean(ARG_IS_ROOT)) {
            setDefaultTitle()
        }
        // Any other type leaves the list with no adapter and no progress indicator.
        if (arguments!!.getString(ARG_TYPE) != TYPE_PROMO) {
            return
        }
        val adapter = PromoAdapter(activity!!)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        startProgress()
        // findAllAsync returns at once. The change listener receives the results when the query
        // finishes, and again after each change to the gadget's stored content.
        mContent = realm.where(RealmPromoContent::class.java).equalTo("gadgetId", gadgetId).findAllAsync()
        mContent!!.addChangeListener { results ->
            val promos = results.firstOrNull()?.promos
            adapter.setData(promos)
            // Progress ends on every update and is told whether there is nothing to show.
            stopProgress(promos.isNullOrEmpty())
        }
    }

    override fun onDestroyView() {
        // Without this, the listener would keep updating the adapter of a destroyed view.
        mContent?.removeAllChangeListeners()
        super.onDestroyView()
    }

    private class PromoAdapter(context: Context) : BaseRealmAdapter<RealmPromo>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val promo = getItem(position)
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = promo.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = promo.description
        }
    }

    companion object {
        const val TYPE_PROMO = "promo"
        private const val ARG_TYPE = "promo_list_type"
        private const val ARG_IS_ROOT = "promo_list_is_root"

        /** A list of the given type for the gadget named by the arguments. */
        fun newInstance(arguments: Bundle, type: String, isRoot: Boolean): PromoListFragment {
            // The arguments are copied so the caller's bundle gets no list settings.
            val args = Bundle(arguments)
            args.putString(ARG_TYPE, type)
            args.putBoolean(ARG_IS_ROOT, isRoot)
            val fragment = PromoListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
