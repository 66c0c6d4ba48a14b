package com.lannoren.appmakerstorenative.fragments;

/**
 * Opens a gadget chosen on a screen (the gadget list, a sub-gadget bar, a program).
 */
public interface OnGadgetFragmentInteractionListener {

    /**
     * key and gadgetId name the same gadget: its RealmGadget.key and RealmGadget.id.
     */
    void onNewGadgetSelected(String key, long gadgetId);
}
