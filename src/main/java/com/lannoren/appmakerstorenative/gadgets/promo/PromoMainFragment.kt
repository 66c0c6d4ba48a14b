/*
 * Hosts a promo list inside its own layout. Once the activity exists, it places a promo-type list
 * fragment into the container and then sets up root subgadgets through the base class.
 */
package com.lannoren.appmakerstorenative.gadgets.promo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment

class PromoMainFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_promo, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list is placed before the subgadgets are set up.
        initPromoFragment()
        initRootSubgadgets()
    }

    private fun initPromoFragment() {
        // Throws if this fragment has no arguments; they are passed on to the list together with
        // the promo type and true.
        val fragment = PromoListFragment.newInstance(arguments!!, PromoListFragment.TYPE_PROMO, true)
        childFragmentManager.beginTransaction()
                .replace(R.id.flContainer, fragment).commit()
    }

}
