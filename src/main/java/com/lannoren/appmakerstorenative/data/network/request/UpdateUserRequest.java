/*
 * Sends the edited profile through endUserUpdate, then writes the returned user into local storage
 * with RealmUser.updateUser before handing it back.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;

/**
 * Updates the signed-in user's profile and stores the user the server returns.
 */
public class UpdateUserRequest extends BaseRetrofitRequest<RealmUser> {

    private SignUpModel signUpModel;

    public UpdateUserRequest(SignUpModel signUpModel) {
        this.signUpModel = signUpModel;
    }

    @Override
    public RealmUser loadDataFromNetwork() throws Exception {
        RealmUser realmUser = getService().endUserUpdate(signUpModel);
        // Unlike SignUpRequest there is no null check and no token save here, so whatever the
        // service returns reaches updateUser as is.
        RealmUser.updateUser(realmUser);
        return realmUser;
    }
}
