/*
 * Sends a profile request through the given spice manager. The listener's success and failure
 * callbacks take no action with the returned user or error.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.RequestListener;
import com.lannoren.appmakerstorenative.data.network.request.LoginShowProfileRequest;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;

public class LoginUpdateUserInfo {

    /**
     * Static helper. The caller supplies a spice manager that must already be able to execute
     * requests.
     */
    public static void updateUserFromServer(AppSpiceManager spiceManager) {
        spiceManager.execute(
                new LoginShowProfileRequest(),
                new RequestListener<RealmUser>() {
                    @Override
                    public void onRequestFailure(Throwable throwable) {
                    }

                    @Override
                    public void onRequestSuccess(RealmUser user) {
                    }
                });
    }
}
