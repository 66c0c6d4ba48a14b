package com.lannoren.appmakerstorenative.fragments;

import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.data.realm.RealmLong;

import java.util.List;

/**
 * Shows a gadget's next screen in the host, with the sub-gadgets of that screen.
 */
public interface OnGadgetChildFragmentInteractionListener {

    /**
     * subGadgetIds is null when the screen has none of its own, as openChildFragment(Fragment,
     * boolean) passes it.
     */
    void onGadgetChildSelected(Fragment fragment, boolean addToBackStack, List<RealmLong> subGadgetIds);
}
