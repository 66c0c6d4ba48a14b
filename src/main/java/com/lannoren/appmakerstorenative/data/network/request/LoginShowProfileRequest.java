package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;

/**
 * Loads the signed-in user and stores it, with its points, in place of the stored one.
 */
public class LoginShowProfileRequest extends BaseRetrofitRequest<RealmUser> {

    @Override
    public RealmUser loadDataFromNetwork() throws Exception {
        RealmUser realmUser = getService().getLoginUserItem();
        // Stored before the result goes back, so listeners on success find the new user in Realm.
        RealmUser.updateUser(realmUser);
        return realmUser;
    }
}
