package com.lannoren.appmakerstorenative;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

import io.realm.Realm;

/**
 * Base of the app's screens: a Realm open while the view lives, a spice manager running its
 * requests while the screen is started, and the progress and empty views of its layout
 * ({@code @android:id/progress}, {@code @android:id/empty}).
 */
public class BaseAppFragment extends Fragment {

    private final AppSpiceManager mSpiceManager = new AppSpiceManager();
    private Realm mRealm;

    public Realm getRealm() {
        if (mRealm == null) {
            // Opened at first use, so a screen that never touches Realm holds no instance.
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    public AppSpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests run only between onStart and onStop; results that arrive after onStop are not
        // delivered here.
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop, so no result reaches a screen that is no longer started.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that getRealm opens a fresh instance for the next view; the closed one must
        // not be used again.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    /** The fragment's view; throws when it has none. */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public void startProgress() {
        setVisible(android.R.id.progress, true);
        setVisible(android.R.id.empty, false);
    }

    public void stopProgress(boolean isEmptyData) {
        setVisible(android.R.id.progress, false);
        setVisible(android.R.id.empty, isEmptyData);
    }

    private void setVisible(int id, boolean visible) {
        // Before onCreateView or after onDestroyView there is no view, and the call does nothing.
        View view = getView() == null ? null : getView().findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
