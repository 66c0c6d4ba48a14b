package com.lannoren.appmakerstorenative.data.user_realm;

import android.content.Context;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.gcm.Prefs;

/**
 * The signed-in user's token: kept for this run (static token) and, when the user is
 * remembered, saved in the preferences for the next runs.
 */
public class UserToken {

    private static final String PREF_USER_TOKEN = "user_token";

    private static Context sContext;
    private static String sStaticToken;

    /**
     * Called once by the application before any other member: a saved token is this run's token.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        // A remembered token is read here, so getStaticToken returns it from the start of the run.
        sStaticToken = Prefs.get(sContext).getString(PREF_USER_TOKEN, null);
    }

    public static boolean isAuthorized() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Keeps the token for this run and saves it for the next runs.
     */
    public static void saveUserToken(String token) {
        sStaticToken = token;
        Prefs.get(sContext).edit().putString(PREF_USER_TOKEN, token).apply();
    }

    /**
     * Keeps the token for this run only; a token saved before is forgotten.
     */
    public static void setStaticToken(String token) {
        sStaticToken = token;
        // The saved token is removed so a user who is not remembered is signed out on the next
        // run.
        Prefs.get(sContext).edit().remove(PREF_USER_TOKEN).apply();
    }

    public static String getStaticToken() {
        return sStaticToken;
    }

    /**
     * The token to send with calls: this run's token, else the saved one, else null.
     */
    public static String getToken() {
        if (!TextUtils.isEmpty(sStaticToken)) {
            return sStaticToken;
        }
        // Before init there is no context, so no saved token can be read.
        if (sContext == null) {
            return null;
        }
        return Prefs.get(sContext).getString(PREF_USER_TOKEN, null);
    }

    /**
     * Forgets the token, for this run and the next ones, and the stored user.
     */
    public static void logout() {
        sStaticToken = null;
        Prefs.get(sContext).edit().remove(PREF_USER_TOKEN).apply();
        // The stored user is cleared too, so that user's data does not outlive the token.
        RealmUser.clearUser();
    }
}
