/*
 * Network request that refreshes the app's status and content from the backend and saves both into
 * the default Realm, then returns the content. Status is fetched first, and a failure there ends
 * the request. Credentials and publish data are extras whose errors are only printed.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent;
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.managers.RealmContentManager;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

import io.realm.Realm;

import retrofit.RetrofitError;

public class AppContentRequest extends BaseRetrofitRequest<RealmAppContent> {

    private Activity context;

    public AppContentRequest(Activity context) {
        this.context = context;
    }

    @Override
    public RealmAppContent loadDataFromNetwork() {
        RealmAppStatus appStatus = getService().getAppStatusRequest();

        try {
            // A failed credentials call is printed and skipped, and loading goes on without
            // updating them.
            AppCredentials credentials = getService().getAppCredentials();
            AppCredentials.update(credentials);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        try {
            appStatus.setAppPublishData(getService().getAppPublishData());
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        // The Realm instance opened here is closed in finally, even when a later call throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmContentManager manager = RealmContentManager.INSTANCE;
            manager.updateAppStatus(realm, appStatus);

            // A device id is sent only when no user is authorized; otherwise null is passed.
            String deviceId = UserToken.isAuthorized() ?
                    null : AndroidIdDeviceParameter.generateAndroidId(context);
            RealmAppContent appContent = getService().getAppContent(deviceId, "[]");
            manager.updateAppContent(realm, appContent);
            return appContent;
        } finally {
            realm.close();
        }
    }
}
