/*
 * Lists link items stored in Realm, searchable by their title field, and opens the tapped item's
 * URL outside the app. openLink parses the URL. A Play Store URL with an id query parameter
 * launches that installed package when a launch intent exists. Every other case falls back to a
 * plain ACTION_VIEW intent.
 */
package com.lannoren.appmakerstorenative.gadgets.gotoweb

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.text.TextUtils

import com.lannoren.appmakerstorenative.data.gadget_item.RealmGotowebItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils

class GotowebMainFragment : BaseRealmGadgetListFragment<RealmGotowebItem>() {

    override fun getSearchableField(): String? {
        return "title"
    }

    override fun getRealmClass(): Class<RealmGotowebItem> = RealmGotowebItem::class.java

    override fun onItemClick(position: Int, item: RealmGotowebItem) {
        openLink(item)
    }

    private fun openLink(item: RealmGotowebItem) {
        val url = item.url

        val uri = Uri.parse(url)

        val host = uri.host
        val queryParameter = uri.getQueryParameter("id")
        // Play Store links open the installed app directly when possible
        if (host != null && host.contains("play.google.com") && !TextUtils.isEmpty(queryParameter)) {
            // The id value is used as a package name. A null activity or an uninstalled package
            // both yield null here, which sends the link to the view intent.
            val intent = activity?.packageManager?.getLaunchIntentForPackage(queryParameter)
            if (intent == null) {
                openDefaultIntent(uri)
            } else {
                startActivity(intent)
            }
        } else {
            openDefaultIntent(uri)
        }
    }

    override fun replaceOneItem(item: RealmGotowebItem) {
        openLink(item)
        // Finishing right after handing off the link removes this screen from the back stack.
        activity?.finish()
    }

    override fun getChildFragment(item: RealmGotowebItem): Fragment? {
        // Returns null because items open externally rather than in a child detail fragment.
        return null
    }

    private fun openDefaultIntent(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        IntentUtils.startIntent(activity, intent)
    }
}
