package com.lannoren.appmakerstorenative

import android.app.Application
import android.content.Context
import com.lannoren.appmakerstorenative.data.network.ApiComponent
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.managers.RealmUtils
import com.lannoren.appmakerstorenative.utils.AppContentSettings

/**
 * The application: opens Realm, sets the stored app's font, and holds the backend's API.
 */
class AMSApplication : Application() {

    /** Made at first use, so that the endpoint setting is read then. */
    val apiComponent by lazy { ApiComponent() }

    override fun onCreate() {
        super.onCreate()
        // Runs before Realm is opened and before any activity or screen reads the token.
        UserToken.init(this)
        RealmUtils.initRealm(this)
        // The instance is dropped; it is made here so the stored settings exist before the first
        // activity's applyTheme.
        AppContentSettings.getInstance()
    }

    companion object {
        /**
         * The cast fails unless the application is an AMSApplication.
         */
        operator fun get(context: Context): AMSApplication = context.applicationContext as AMSApplication
    }
}
