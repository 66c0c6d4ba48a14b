package com.lannoren.appmakerstorenative.gadgets;

import android.support.v4.app.Fragment;

/**
 * A gadget's first screen that opens its items in another screen.
 */
public interface GadgetParentFragment {

    /** The screen that shows one item (isItem) or the gadget's other child. */
    Class<? extends Fragment> getChildFragmentClass(boolean isItem);
}
