package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.login.LoginEditProfile
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment
import com.lannoren.appmakerstorenative.fragments.login.LoginProfileMenuFragment
import com.lannoren.appmakerstorenative.managers.FacebookManager
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * The user's screens: the login, then the profile menu, for a guest; the profile menu for a
 * signed-in user; or the profile form. It closes with RESULT_OK while a user is signed in. The
 * menu's log out (result 11) signs the user out of the app and of Facebook.
 */
class ShowUserActivity : ThemedActivity(), LoginFragment.LoginListener {

    override val layoutId = R.layout.activity_show_user

    /** The login screen has put the profile menu in its place; the action bar it hid comes back. */
    override fun onLoginSuccess() {
        ActionBarUtils.show(this, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Runs before the profile menu's own handling, which sets the result and finishes.
        if (item.itemId == R.id.menu_item_user_logout) {
            UserToken.logout()
            FacebookManager.logout(this)
        }
        // The up button and the fragments' items are handled further on.
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        // Without a signed-in user the result stays RESULT_CANCELED.
        if (UserToken.isAuthorized()) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    companion object {
        /**
         * Both start methods use this code, so a caller cannot tell the login from the profile
         * form by it.
         */
        private const val REQUEST_CODE = 10

        fun start(activity: Activity) {
            activity.startActivity(profileIntent(activity))
        }

        fun startWithLogin(fragment: Fragment) {
            // Throws when the fragment is not attached to an activity.
            fragment.startActivityForResult(profileIntent(fragment.activity!!), REQUEST_CODE)
        }

        fun startWithEditProfile(fragment: Fragment) {
            fragment.startActivityForResult(ThemedActivity.getStartIntent(fragment.activity!!, ShowUserActivity::class.java,
                    LoginEditProfile::class.java.name, Bundle()), REQUEST_CODE)
        }

        private fun profileIntent(context: Context): Intent {
            val menu = LoginProfileMenuFragment::class.java.name
            // A guest gets the login, whose arguments name the profile menu as the screen that
            // follows it.
            return if (UserToken.isAuthorized()) ThemedActivity.getStartIntent(context, ShowUserActivity::class.java, menu, Bundle())
            else ThemedActivity.getStartIntent(context, ShowUserActivity::class.java, LoginFragment::class.java.name,
                    LoginFragment.newInstance(menu, Bundle()).arguments)
        }
    }
}
