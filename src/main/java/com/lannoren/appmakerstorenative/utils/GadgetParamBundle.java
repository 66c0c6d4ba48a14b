package com.lannoren.appmakerstorenative.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Arguments of a gadget screen: the gadget id and the item or parent id, under the keys the
 * gadget screens read.
 */
public class GadgetParamBundle {

    private static final String GADGET_ID = "gadget_id";
    private static final String PARENT_ID = "param_id";

    private final Bundle mBundle;

    public GadgetParamBundle() {
        mBundle = new Bundle();
    }

    /** A copy of the given arguments, so changes here leave them as they were. */
    public GadgetParamBundle(@Nullable Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public void setGadgetId(long gadgetId) {
        // Stored with putLong, so readers must use getLong, as getGadgetId does.
        mBundle.putLong(GADGET_ID, gadgetId);
    }

    public void setParentId(long parentId) {
        mBundle.putLong(PARENT_ID, parentId);
    }

    public Bundle getBundle() {
        // The live bundle, not a copy: later setter calls change a bundle already handed out.
        return mBundle;
    }

    /** 0 when the arguments are missing or hold no gadget id. */
    public static long getGadgetId(@Nullable Bundle bundle) {
        // getLong gives 0 for a missing key.
        return bundle == null ? 0 : bundle.getLong(GADGET_ID);
    }
}
