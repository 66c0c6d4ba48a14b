/*
 * Stand-in for the Facebook SDK's login (com.facebook.login), a sign-in service that cannot be
 * reached here: it signs in only the account that the setting `facebook.test.account` (a system
 * property: the account's user id) names, which makes it the current AccessToken; with no such
 * setting the login is cancelled and nothing changes.
 */
package com.facebook.login;

import android.support.v4.app.Fragment;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {

    public static final String TEST_ACCOUNT = "facebook.test.account";

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * The permissions are ignored and no login screen opens.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        String account = System.getProperty(TEST_ACCOUNT);
        if (account != null && !account.isEmpty()) {
            AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-" + account, account));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
