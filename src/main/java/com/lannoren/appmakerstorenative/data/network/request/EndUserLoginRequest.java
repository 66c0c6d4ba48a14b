/*
 * Logs an end user in. When both a registration id and a device id are available, they are
 * attached to the login model before it is sent to the backend. The returned user is stored
 * through RealmUser.updateUser and then returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.data.entity.login.AndroidDevice;
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

public class EndUserLoginRequest extends BaseRetrofitRequest<RealmUser> {

    private LoginModel loginModel;
    private Context context;

    public EndUserLoginRequest(Context context, LoginModel loginModel) {
        this.loginModel = loginModel;
        this.context = context;
    }

    @Override
    public RealmUser loadDataFromNetwork() throws Exception {
        String regId = DeviceRegister.getRegistrationId(context);
        String deviceId = AndroidIdDeviceParameter.generateAndroidId(context);
        // Both ids must be non-null and non-empty; if either is missing, the login is sent without
        // device info.
        if (!TextUtils.isEmpty(regId) && !TextUtils.isEmpty(deviceId)) {
            loginModel.setAndroidDevice(new AndroidDevice(regId, deviceId));
        }

        // The user is saved before it is returned; if the login call throws, updateUser is never
        // reached.
        RealmUser realmUser = getService().endUserLogin(loginModel);
        RealmUser.updateUser(realmUser);

        return realmUser;
    }
}
