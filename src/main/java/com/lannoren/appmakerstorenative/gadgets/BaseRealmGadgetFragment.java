/*
 * The base for every gadget screen. Its arguments hold a gadget id and an item or parent id, both
 * read as 0 when absent. From these it looks up the gadget and its items in the fragment's Realm
 * on each call, sets the action bar title and puts the gadget's sub-gadget bar in the host. Child
 * screens and errors are handed to the host activity. One static flag, shared by all instances,
 * marks the time while popBackStackToRoot runs, so screens can tell they are only being passed
 * through.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.data.realm.RealmLong;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.ActionBarUtils;

import java.util.List;

import io.realm.RealmObject;
import io.realm.RealmQuery;

/**
 * A screen of a gadget: its arguments name the gadget ({@code gadget_id}) and the item or parent
 * shown ({@code param_id}).
 */
public class BaseRealmGadgetFragment extends BaseAppFragment {

    /**
     * These argument keys are also written by BaseRealmGadgetListFragment when it opens a child
     * screen.
     */
    static final String ARG_GADGET_ID = "gadget_id";
    static final String ARG_PARENT_ID = "param_id";

    /** Set while the host pops its back stack: the screens passed on the way build no views. */
    private static boolean sPoppingBackStack;

    public long getGadgetId() {
        // Without arguments this is 0, which matches no stored gadget.
        return getArguments() == null ? 0 : getArguments().getLong(ARG_GADGET_ID);
    }

    public long getParentId() {
        return getArguments() == null ? 0 : getArguments().getLong(ARG_PARENT_ID);
    }

    private RealmGadget getGadget() {
        // Looked up again on each call, and null when the gadget is not stored.
        return getRealm().where(RealmGadget.class).equalTo("id", getGadgetId()).findFirst();
    }

    public GadgetSettings getGadgetSettings() {
        RealmGadget gadget = getGadget();
        return gadget == null ? null : gadget.getSettings();
    }

    /** The gadget's item shown here: the one named by param_id, or else the gadget's first. */
    public <T extends RealmObject> T getContentGadgetItem(Class<T> itemClass) {
        RealmQuery<T> query = getRealm().where(itemClass).equalTo("gadgetId", getGadgetId());
        // A param_id of 0 or less adds no id filter. For example, param_id 5 gives the gadget's
        // item with id 5, or null, while 0 gives whichever of the gadget's items Realm returns
        // first.
        if (getParentId() > 0) {
            query.equalTo("id", getParentId());
        }
        return query.findFirst();
    }

    /** Shows the gadget's sub-gadgets in the host's bar. */
    public void initRootSubgadgets() {
        RealmGadget gadget = getGadget();
        Activity activity = getActivity();
        // Only when the host layout has a subgadgets container. The transaction replaces whatever
        // bar is there through the host's fragment manager.
        if (gadget != null && activity != null && activity.findViewById(R.id.subgadgets) != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.subgadgets, SubGadgetFragment.Companion.newInstance(gadget.getSubgadgetIds()))
                    .commit();
        }
    }

    public void setDefaultTitle() {
        RealmGadget gadget = getGadget();
        if (gadget != null) {
            ActionBarUtils.setTitle(getActivity(), gadget.getTitle());
        }
    }

    public void openChildFragment(Fragment fragment, boolean addToBackStack) {
        // The child opens without sub-gadget ids.
        openChildFragment(fragment, addToBackStack, null);
    }

    public void openChildFragment(Fragment fragment, boolean addToBackStack, List<RealmLong> subGadgetIds) {
        // A host that does not implement the listener opens nothing.
        if (getActivity() instanceof OnGadgetChildFragmentInteractionListener) {
            ((OnGadgetChildFragmentInteractionListener) getActivity())
                    .onGadgetChildSelected(fragment, addToBackStack, subGadgetIds);
        }
    }

    public void showError(String message) {
        Toaster.showError(getActivity(), message);
    }

    public void showError(@StringRes int message) {
        Toaster.showError(getActivity(), message);
    }

    public boolean isPoppingBackStack() {
        return sPoppingBackStack;
    }

    /** Pops the host's back stack down to its first screen. */
    public static void popBackStackToRoot(FragmentManager fragmentManager) {
        // The flag is static and stays set through the whole synchronous pop. The finally block
        // clears it even when the pop throws.
        sPoppingBackStack = true;
        try {
            // A null name together with POP_BACK_STACK_INCLUSIVE pops every back stack entry at
            // once.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } finally {
            sPoppingBackStack = false;
        }
    }

    public AppCompatActivity getSupportActivity() {
        // This throws ClassCastException when the host is not an AppCompatActivity, and gives null
        // when the fragment is detached.
        return (AppCompatActivity) getActivity();
    }
}
