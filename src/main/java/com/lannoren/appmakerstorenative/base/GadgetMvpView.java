package com.lannoren.appmakerstorenative.base;

import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

import io.realm.Realm;

/**
 * A gadget's screen as its presenter sees it (a Java interface: the screens' Java getters
 * implement it).
 */
public interface GadgetMvpView {

    /**
     * The id the presenter looks up in getRealmInstance() each time it reads the gadget.
     */
    long getGadgetId();

    /**
     * A Realm instance is usable only on the thread that opened it.
     */
    Realm getRealmInstance();

    AppSpiceManager getSpiceManager();

    FragmentActivity getActivity();

    void startProgress();

    void stopProgress(boolean isEmptyData);

    void showError(String message);

    void showError(@StringRes int message);
}
