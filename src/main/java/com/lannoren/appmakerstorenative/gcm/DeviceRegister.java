package com.lannoren.appmakerstorenative.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lannoren.appmakerstorenative.AMSApplication;
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcRequest;
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcResponse;
import com.lannoren.appmakerstorenative.data.network.LannorenApi;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the push registration token in shared preferences, tied to the app version, and reports
 * the token to the backend.
 */
public class DeviceRegister {

    public static final int UNREGISTERED_STATUS = 3;
    public static final String STATUS_EXTRA = "Status";
    public static final int REGISTRATION_TIMEOUT = 3000;

    public static final String SERVICE_URL = "http://apps.appbuilder.example";
    private static final String UNREGISTER_PATH = SERVICE_URL + "/pm_api/gcm_registration";
    private static final String REGISTER_PATH = SERVICE_URL + "/pm_api/gcm_registration";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String TAG = "DeviceRegister";

    /**
     * Sends the registration ID to the backend.
     *
     * @return true if the request succeeded.
     */

    static boolean registerWithServer(final Context context, String regId) {
        try {
            JsonRpcResponse response = makeRequest(context, regId);
            // A JSON-RPC error in the answer means the server refused the token.
            if (response.getError() != null) {
                Log.w(TAG, "Registration refused: " + response.getError());
                return false;
            }
            Log.d(TAG,"registerWithServer null resp: ");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Registration error " + e.getMessage());
            return false;
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = Prefs.get(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A token saved under another version code is ignored, forcing a new registration after an
        // update.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void registerInBackground(Context context) {
        context.startService(new Intent(context, RegistrationIntentService.class));
    }

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = Prefs.get(context);
        // Storing the version next to the token is what allows getRegistrationId to reject tokens
        // from older builds.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes asynchronously, so a read straight afterwards in another process may not
        // see the new value yet.
        editor.apply();

    }

    private static JsonRpcResponse makeRequest(Context context, String regid) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put(PROPERTY_REG_ID, regid);
        // The placeholder "YOUR_VIEW_UID" is sent as-is with every request.
        params.put("viewuid", "YOUR_VIEW_UID");

        String udid = AndroidIdDeviceParameter.generateAndroidId(context);
        // udid is optional; when it is null the key is left out instead of being sent empty.
        if (udid != null) {
            params.put("udid", udid);
        }
        LannorenApi api = AMSApplication.Companion.get(context).getApiComponent().getApi();
        JsonRpcRequest rpcRequest = new JsonRpcRequest("register");
        // The request id is the hash of a random UUID, so it can be negative and is not guaranteed
        // unique.
        rpcRequest.setId(UUID.randomUUID().hashCode());
        rpcRequest.setParams(params);

        // This is a blocking network call, so it must run off the main thread, as it does inside
        // RegistrationIntentService.
        return api.registerForPushes(rpcRequest);
    }
}
