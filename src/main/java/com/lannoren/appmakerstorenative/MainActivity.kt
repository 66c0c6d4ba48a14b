package com.lannoren.appmakerstorenative

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.AppContentRequest
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment
import com.lannoren.appmakerstorenative.gcm.DeviceRegister
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.AppLocker
import com.lannoren.appmakerstorenative.utils.PrivacyPolicyVerifier
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * The launcher: shows the stored app at once, loads it again from the backend, and then keeps
 * its gadgets up to date. A locked app shows the lock screen instead, and a protected app the
 * login screen until the user signs in.
 */
class MainActivity : BaseAppActivity(), OnGadgetFragmentInteractionListener, LoginFragment.LoginListener {

    private val mSpiceManager = AppSpiceManager()
    private val mGadgetTransaction by lazy { GadgetTransactionImpl(this) }
    private var mAppliedTheme = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate, or the theme would not reach the views.
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // Left at 0 before the first load, so any loaded theme that differs from 0 recreates the
        // activity.
        if (AppContentSettings.getInstance().isContentReady) {
            mAppliedTheme = AppContentSettings.getInstance().currentTheme
        }
        // After a restore, the fragment manager has already brought back the shown fragment.
        if (savedInstanceState == null) {
            showContent()
        }
        mSpiceManager.start(this)
        // The stored app is shown first; this request loads it again and runs for the activity's
        // whole life.
        mSpiceManager.execute(AppContentRequest(this), object : BaseErrorRequestListener<RealmAppContent>(this) {
            override fun onRequestSuccess(result: RealmAppContent?) {
                super.onRequestSuccess(result)
                // A null result changes nothing on screen.
                result?.let { onContentLoaded(it) }
            }
        })
        DeviceRegister.registerInBackground(this)
    }

    private fun onContentLoaded(content: RealmAppContent) {
        // A result that comes while the activity finishes is dropped.
        if (isFinishing) {
            return
        }
        val settings = AppContentSettings.getInstance()
        settings.update(content)
        // With no stored status the app counts as unlocked.
        if (RealmAppStatus.getInstance()?.isLocked == true) {
            AppLocker.lockApp(this)
        } else {
            AppLocker.unlockApp(this)
        }
        if (settings.currentTheme != mAppliedTheme) {
            // The app's colours decide its theme, which applies only to a new activity.
            recreate()
            return
        }
        // Reached only when the theme is unchanged; after recreate, the new activity shows the
        // content itself.
        showContent()
        PrivacyPolicyVerifier.verify(this)
        // Started only after the content is stored, so the gadgets it updates belong to the
        // current app.
        GadgetUpdateService.start(this)
    }

    private fun showContent() {
        // The lock screen wins; then a protected app without a signed-in user gets the login,
        // which opens the gadget list next.
        val fragment = AppLocker.checkIfAppLockedAndGetLockFragment(this)
                ?: if (RealmAppStatus.getInstance()?.isProtection == true && !UserToken.isAuthorized())
                    LoginFragment.newInstance(GadgetListFragment::class.java.name, Bundle())
                else GadgetListFragment.newInstance()
        val shown = supportFragmentManager.findFragmentById(R.id.container)
        // The same kind of fragment is not replaced, so a reload keeps the list's state.
        if (shown == null || shown.javaClass != fragment.javaClass) {
            // Allows state loss because the result can arrive after the activity has saved its
            // state.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        }
        // The menu depends on the app's protection, which the load may have changed.
        invalidateOptionsMenu()
    }

    /** The profile's item, for an app that is not protected (a protected one opens with the login). */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (RealmAppStatus.getInstance()?.isProtection != true) {
            menuInflater.inflate(R.menu.main_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_profile) {
            ShowUserActivity.start(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** The login screen has put the gadget list in its place; the action bar it hid comes back. */
    override fun onLoginSuccess() {
        ActionBarUtils.show(this, true)
    }

    override fun onNewGadgetSelected(key: String?, gadgetId: Long) {
        mGadgetTransaction.onNewGadgetSelected(key, gadgetId)
    }

    override fun onDestroy() {
        // Requests stop only in onDestroy, so a reload keeps running while the activity is in the
        // background.
        mSpiceManager.shouldStop()
        super.onDestroy()
    }
}
