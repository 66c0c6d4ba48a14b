package com.lannoren.appmakerstorenative;

import android.support.v4.app.DialogFragment;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

/**
 * Base of the app's dialogs: a spice manager running their requests while the dialog is started.
 */
public class BaseDialogFragment extends DialogFragment {

    private final AppSpiceManager mSpiceManager = new AppSpiceManager();

    public AppSpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started and stopped in pairs with the dialog's visibility, as in BaseAppFragment.
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }
}
