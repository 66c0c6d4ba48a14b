package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;

/**
 * Registers a new user; the new user is signed in: its token is saved and the user stored.
 */
public class SignUpRequest extends BaseRetrofitRequest<RealmUser> {

    private SignUpModel signUpModel;

    public SignUpRequest(SignUpModel signUpModel) {
        this.signUpModel = signUpModel;
    }

    @Override
    public RealmUser loadDataFromNetwork() throws Exception {
        RealmUser realmUser = getService().endUserSignUp(signUpModel);
        // A null result saves no token and stores no user, and null is passed back to the caller.
        if (realmUser != null) {
            UserToken.saveUserToken(realmUser.getToken());
            RealmUser.updateUser(realmUser);
        }
        return realmUser;
    }
}
