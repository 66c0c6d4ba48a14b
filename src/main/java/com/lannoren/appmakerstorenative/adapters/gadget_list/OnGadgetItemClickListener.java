/*
 * Callback an implementer receives with the RealmGadget the user tapped.
 */
package com.lannoren.appmakerstorenative.adapters.gadget_list;

import com.lannoren.appmakerstorenative.data.realm.RealmGadget;

public interface OnGadgetItemClickListener {

    void onGadgetClicked(RealmGadget gadget);
}
