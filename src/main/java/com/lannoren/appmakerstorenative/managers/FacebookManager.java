/*
 * Wires the Facebook SDK into an activity using the app id from AppCredentials. The constructor
 * initializes the SDK and a CallbackManager only when an app id is configured. hasActiveAppId
 * reports whether that happened, and without an app id deliverActivityResult does nothing. A
 * fragment starts login through startTracking, and the activity passes its results back through
 * deliverActivityResult. The static helpers work from the SDK's global state: logout initializes
 * the SDK on demand, while the profile request and picture URL use the current access token.
 */
package com.lannoren.appmakerstorenative.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FacebookManager {
    public static final String LOG_TAG = "FacebookManager";
    public static final String PROVIDER = "facebook";

    private Activity mActivity;
    /**
     * Set only when AppCredentials supplies a non-empty id and stays null otherwise;
     * hasActiveAppId and deliverActivityResult depend on this.
     */
    private String mFacebookAppId;
    private CallbackManager mCallbackManager;

    public FacebookManager(Activity activity) {
        mActivity = activity;
        init();
    }

    public void init() {
        AppCredentials appCredentials = AppCredentials.getInstance();
        if (appCredentials != null && !TextUtils.isEmpty(appCredentials.getFacebookAppId())) {
            mFacebookAppId = appCredentials.getFacebookAppId();
            // The application id is set before sdkInitialize so the SDK starts with the id from
            // AppCredentials.
            FacebookSdk.setApplicationId(mFacebookAppId);
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    public boolean hasActiveAppId() {
        return !TextUtils.isEmpty(mFacebookAppId);
    }

    public void startTracking(Fragment fragment, AccessTokenTracker accessTokenTracker) {
        // The tracker is started before login so it sees the token change that a successful login
        // produces. The login asks only for the public_profile and email read permissions.
        accessTokenTracker.startTracking();
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    public void deliverActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showHash() {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
    }

    public static void logout(Context context) {
        // If the SDK is not yet initialized, it is initialized with the configured app id just to
        // log out. With no credentials or an empty id nothing happens.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        } else if (AppCredentials.getInstance() != null) {
            AppCredentials appCredentials = AppCredentials.getInstance();
            if (!TextUtils.isEmpty(appCredentials.getFacebookAppId())) {
                FacebookSdk.setApplicationId(appCredentials.getFacebookAppId());
                FacebookSdk.sdkInitialize(context);
                LoginManager.getInstance().logOut();
            }
        }
    }

    public static void getUserInfo(GraphRequest.GraphJSONObjectCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                callback);

        Bundle parameters = new Bundle();
        // Limits the me request to these four profile fields; the callback runs once the
        // asynchronous request completes.
        parameters.putString("fields", "first_name,last_name,gender,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static String getUserPictureURL() {
        // Null unless the SDK is initialized and the current token carries a user id. Otherwise
        // the user id is placed into the graph picture path, with the width set to 400.
        return FacebookSdk.isInitialized() &&
                AccessToken.getCurrentAccessToken() != null &&
                !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getUserId())
                ? "http://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/" + "picture?width=400"
                : null;
    }
}
