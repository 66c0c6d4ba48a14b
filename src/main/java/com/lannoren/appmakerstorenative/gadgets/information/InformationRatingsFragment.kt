/*
 * Shows the ratings of the item loaded by getContentGadgetItem in a vertical list through
 * InfoRatingsAdapter. Each rating is drawn with the gadget's rating image when one is set. The
 * list is filled once, when the view is created, and is not refreshed afterwards.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.InfoRatingsAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment

/**
 * The ratings of the information item param_id: name, date, rate and comment.
 */
class InformationRatingsFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.recycler_view_with_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(activity)
        // The image URL is null when the gadget or its settings are missing.
        val adapter = InfoRatingsAdapter(activity, RatingBarUtils.getImageUrl(realm, gadgetId))
        // A missing item passes null ratings to the adapter.
        adapter.setData(getContentGadgetItem(RealmInformationItem::class.java)?.ratings)
        list.adapter = adapter
    }
}
