/*
 * Shows a horizontal strip of gadgets whose ids arrive as a long array argument, loading them
 * asynchronously from Realm. The fragment removes itself when there are no ids or no matching
 * gadgets. The change listener rebuilds the adapter every time the query results change, ordering
 * matches to follow the id array. Tapping a gadget forwards its key and id to the host activity
 * when it implements OnGadgetFragmentInteractionListener, and listeners are removed in
 * onDestroyView.
 */
package com.lannoren.appmakerstorenative.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.SubGadgetAdapter
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlinx.android.synthetic.main.fragment_dynamic_subgadgets.*

class SubGadgetFragment : BaseAppFragment() {
    private var mGadgetResults: RealmResults<RealmGadget>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dynamic_subgadgets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subIds = arguments?.getLongArray(SUBGADGET_ARG)
        if (subIds != null && subIds.isNotEmpty()) {
            loadGadgets(subIds)
        } else {
            // A missing or empty id array removes the fragment right away.
            removeThisFragment()
        }
    }

    private fun removeThisFragment() {
        if (isAdded) {
            // isAdded prevents removal from a detached fragment. commitAllowingStateLoss lets the
            // removal go through even after state is saved, as can happen when the async listener
            // fires late.
            fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private fun loadGadgets(subgadgetIds: LongArray) {
        // findAllAsync returns at once with not-yet-loaded results; the data arrives through the
        // change listener below.
        mGadgetResults = realm.where(RealmGadget::class.java).`in`("id", subgadgetIds.toTypedArray()).findAllAsync()
        mGadgetResults?.addChangeListener(RealmChangeListener<RealmResults<RealmGadget>> { results ->
            if (results.isEmpty()) {
                removeThisFragment()
                return@RealmChangeListener
            }
            rvGadgets.visibility = View.VISIBLE
            // Keep the order of the requested ids
            val items = mutableListOf<RealmGadget>()
            // For ids [5, 2, 9] with results holding 2 and 5, items become [5, 2]. Ids with no
            // match are skipped, and a repeated id adds that gadget twice.
            for (id in subgadgetIds) {
                results.firstOrNull { it.id == id }?.let { it ->
                    items.add(it)
                }
            }
            rvGadgets.adapter = SubGadgetAdapter(this@SubGadgetFragment, items, this@SubGadgetFragment::onSubGadgetClick)
        })
        // The layout manager is set synchronously, before the first async result assigns an
        // adapter.
        rvGadgets.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    }

    internal fun onSubGadgetClick(gadget: RealmGadget) {
        val activity = activity
        // isValid skips a gadget whose Realm object is no longer usable.
        if (activity is OnGadgetFragmentInteractionListener && gadget.isValid) {
            activity.onNewGadgetSelected(gadget.key, gadget.id)
        }
    }

    override fun onDestroyView() {
        if (mGadgetResults != null) {
            mGadgetResults!!.removeAllChangeListeners()
        }
        super.onDestroyView()
    }

    companion object {

        val SUBGADGET_ARG = "subgadget_arg"

        /**
         * Creates SubGadgetFragment instance
         *
         * @param subGadgetList list of identifiers of sub gadgets to display
         * @return SubGadgetFragment instance
         */
        fun newInstance(subGadgetList: List<RealmLong>? = null): SubGadgetFragment {
            val bundle = Bundle()
            // A null list stores a null array, which onViewCreated treats like an empty one.
            bundle.putLongArray(SUBGADGET_ARG, subGadgetList?.map { it.value }?.toLongArray())
            val fragment = SubGadgetFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
