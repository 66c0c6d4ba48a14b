/*
 * Shows the signed-in user's profile menu as a list and routes taps to the screens behind it.
 * onCreateView opens the user Realm and builds a RecyclerView with the adapter. onViewCreated then
 * fills the list with points, delivery-address and privacy entries; the points and delivery
 * entries depend on take-away gadget settings read through getRealm(). A change listener on the
 * user results rebuilds the points and delivery entries, and onResume requests fresh user data
 * from the server. onDestroyView detaches that listener before closing the user realm.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.LoginProfileMenuAdapter
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.fragments.MyDeliveryLocationsFragment
import com.lannoren.appmakerstorenative.fragments.privacy_policy.PrivacyPolicyFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetKey
import com.lannoren.appmakerstorenative.managers.RealmUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class LoginProfileMenuFragment : BaseAppFragment(), LoginProfileMenuAdapter.OnItemClickListener {

    private var mAdapter: LoginProfileMenuAdapter? = null
    private var mUserRealm: Realm? = null
    private var mUserRealmResults: RealmResults<RealmUser>? = null

    /**
     * True when any take-away gadget's settings list "delivery_type" among the values of its
     * obligatory-field order. Gadgets without settings are skipped, and a null field set or order
     * counts as false through the == true check. The query runs again on every read.
     */
    private val isDeliveryMenuVisible: Boolean
        get() {
            val query = getRealm().where(RealmGadget::class.java)
            val gadgets = query.equalTo("key", GadgetKey.TAKE_AWAY).findAll()
            val takeAwaySettings = gadgets.mapNotNull { it.settings }

            return takeAwaySettings.any {
                it.settingsObligatoryFields?.order?.any { it.value == "delivery_type" } == true
            }
        }

    /**
     * True only when some take-away gadget's settings have both pointsReward and amountForPoints
     * above zero. For example, pointsReward 5 with amountForPoints 0 keeps the points entry
     * hidden.
     */
    private val isPointsMenuVisible: Boolean
        get() {
            val query = getRealm().where(RealmGadget::class.java)
            val gadgets = query.equalTo("key", GadgetKey.TAKE_AWAY).findAll()
            val takeAwaySettings = gadgets.mapNotNull { it.settings }

            return takeAwaySettings.any {
                it.pointsReward > 0 && it.amountForPoints > 0
            }
        }

    companion object {

        /**
         * Arguments are an empty Bundle, so the fragment reads nothing from them.
         */
        fun newInstance(): LoginProfileMenuFragment {
            val fragment = LoginProfileMenuFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The user realm opened here must stay open while mUserRealmResults and its listener are
        // in use; onDestroyView closes it.
        mUserRealm = RealmUtils.getUserRealm()
        setHasOptionsMenu(true)

        val view = RecyclerView(activity)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutManager = LinearLayoutManager(activity)
        view.itemAnimator = DefaultItemAnimator()
        view.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        view.isNestedScrollingEnabled = false

        // The adapter is attached here, before onViewCreated adds any entries to it.
        mAdapter = LoginProfileMenuAdapter(activity)
        mAdapter!!.setOnItemClickListener(this)
        view.adapter = mAdapter

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Entries are added in this order: points, then delivery addresses, then the privacy
        // entries.
        initPointsMenuItem()
        if (isDeliveryMenuVisible) initDeliveryMenuItem()

        initPrivacyItems()
    }

    private fun initPrivacyItems() {
        val privacyPolicyItem = LoginProfileMenuAdapter.ProfileMenuItem(
                LoginProfileMenuAdapter.MENU_PRIVACY_POLICY,
                getString(R.string.privacy_policy))
        // The privacy policy entry is always added.
        mAdapter?.addMenuItem(privacyPolicyItem)

        // The user agreement entry appears only when the stored privacyPolicyText is neither null
        // nor blank.
        val showUserAgreementItem = !RealmAppStatus.getInstance().privacyPolicyText.isNullOrBlank()
        if (showUserAgreementItem) {
            val agreementItem = LoginProfileMenuAdapter.ProfileMenuItem(
                    LoginProfileMenuAdapter.MENU_USER_AGREEMENT,
                    getString(R.string.user_agreement)
            )
            mAdapter?.addMenuItem(agreementItem)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ActionBarUtils.setTitle(activity, getString(R.string.profile))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater!!.inflate(R.menu.profile_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        //handle the menu item
        return when (item!!.itemId) {
            // Logging out ends the host activity with result code 11 for whatever started it.
            R.id.menu_item_user_logout -> {
                activity?.setResult(11)
                activity?.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Adding the transaction to the back stack lets Back return to this menu.
     */
    private fun openMenuItem(fragment: Fragment) {
        fragmentManager!!.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }

    private fun initDeliveryMenuItem() {
        // Without a stored user no delivery entry is added. Its subtitle formats the user's
        // locationsCount into the you_have_delivery_addresses string.
        RealmUser.getUser()?.let {
            val locationsCount = it.locationsCount

            val item = LoginProfileMenuAdapter.ProfileMenuItem(LoginProfileMenuAdapter.MENU_ADDRESSES, getString(R.string.my_delivery_addresses))
            item.subtitle = getString(R.string.you_have_delivery_addresses, locationsCount)

            mAdapter!!.addMenuItem(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the user is refreshed each time the screen returns to the
        // foreground.
        LoginUpdateUserInfo.updateUserFromServer(spiceManager)
    }

    private fun updatePointsMenuItem(realmUsers: RealmResults<RealmUser>) {
        if (isPointsMenuVisible) {
            // With no stored user the count falls back to 0. A user with totalPoints 120 gives the
            // my_points string followed by " (120)".
            val user = realmUsers.firstOrNull()
            val userPoints = user?.totalPoints ?: 0
            val itemTitle = "${getString(R.string.my_points)} ($userPoints)"
            mAdapter?.addMenuItem(LoginProfileMenuAdapter.ProfileMenuItem(LoginProfileMenuAdapter.MENU_MY_POINTS, itemTitle))
        }
    }

    private fun initPointsMenuItem() {
        // mUserRealm must already be set by onCreateView. If it is null, the !! in the initial
        // update below throws.
        mUserRealmResults = mUserRealm?.where(RealmUser::class.java)?.findAll()
        // Every change to the user results refreshes the points and delivery items (the adapter
        // replaces an item with the same id), so they show the latest totalPoints and locationsCount.
        mUserRealmResults?.addChangeListener(RealmChangeListener<RealmResults<RealmUser>> { results ->
            updatePointsMenuItem(results)
            if (isDeliveryMenuVisible) initDeliveryMenuItem()
        })

        // The listener fires only on later changes, so this call builds the first points entry.
        updatePointsMenuItem(mUserRealmResults!!)
    }

    // Menu ids: 0 profile, 1 delivery addresses, 2 points, 3 privacy policy, 4 user agreement
    override fun onClick(menuId: Int) {
        when (menuId) {
            LoginProfileMenuAdapter.MENU_EDIT_PROFILE -> openMenuItem(LoginShowProfile.newInstance())
            LoginProfileMenuAdapter.MENU_ADDRESSES -> openMenuItem(MyDeliveryLocationsFragment.newInstance())
            LoginProfileMenuAdapter.MENU_MY_POINTS -> openMenuItem(LoginPointsListFragment.newInstance())
            // The privacy policy opens with argument 1, and the user agreement below with 0.
            LoginProfileMenuAdapter.MENU_PRIVACY_POLICY -> PrivacyPolicyFragment.startInActivity(activity!!, 1)
            LoginProfileMenuAdapter.MENU_USER_AGREEMENT -> PrivacyPolicyFragment.startInActivity(activity!!, 0)
        }
    }

    override fun onDestroyView() {
        // Listeners are removed before the realm closes, so no callback reaches the views after
        // they are gone.
        mUserRealmResults?.removeAllChangeListeners()
        mUserRealm?.close()
        super.onDestroyView()
    }
}
