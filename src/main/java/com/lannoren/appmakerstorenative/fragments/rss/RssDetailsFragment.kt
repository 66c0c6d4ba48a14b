/*
 * Shows one RSS item that arrives as a parcelable argument. If the item has a link, the page loads
 * in a WebView with a progress bar and a browser button; otherwise the image and tag-stripped text
 * are shown natively. If the item has a media url, play and download buttons appear: play picks a
 * video or audio MIME type from the item's type, and download first asks for storage permission.
 * onViewCreated copies the stored favorite flag from Realm into rssItem, and the menu star both
 * reflects that flag and toggles it back into Realm.
 */
package com.lannoren.appmakerstorenative.fragments.rss

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RssItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.utils.PermissionUtils
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.utils.getCompatTintedDrawable
import com.lannoren.appmakerstorenative.utils.setThemedTextColor
import com.lannoren.appmakerstorenative.view.ActionBarUtils

import java.util.StringTokenizer

import kotlinx.android.synthetic.main.fragment_gadget_podcasts_content.*

import org.jsoup.Jsoup

class RssDetailsFragment : BaseRealmGadgetFragment() {
    /**
     * Unmanaged copy read from the arguments. If no item was passed it stays null, so
     * onViewCreated sets up nothing and the favorite toggle does nothing.
     */
    private var rssItem: RssItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_gadget_podcasts_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        rssItem = arguments?.getParcelable(RssDetailsFragment.ARG_RSS_ITEM)

        rssItem?.let { item ->
            ActionBarUtils.setTitle(activity, item.title)
            // With an empty link the web view and browser button are hidden and native content is
            // rendered. Otherwise the native container llContainer is hidden and the page is shown
            // instead.
            if (TextUtils.isEmpty(item.link)) {
                btnGoToBrowser.visibility = View.GONE
                webView.visibility = View.GONE
                initViews(item)
            } else {
                webView?.webChromeClient = mWebChromeClient
                webView.loadUrl(item.link)
                btnGoToBrowser?.setOnClickListener { IntentUtils.openLink(activity, item.link) }
                llContainer.visibility = View.GONE
            }
            initTopButtons(item)
            updateFavoriteStatus(item)
        }
    }

    private fun initViews(rssItem: RssItem) {
        // A null or empty urlImage hides the image view.
        if (rssItem.urlImage.isNullOrEmpty()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            Glider.show(activity, rssItem.urlImage, imageView)
        }
        // content takes priority over description. Jsoup's text() strips markup, so "<p>Hi
        // <b>there</b></p>" shows as "Hi there". If both are blank, the text view is hidden.
        if (!rssItem.content.isNullOrBlank()) {
            tvDescription.text = Jsoup.parse(rssItem.content).text()
        } else if (!rssItem.description.isNullOrBlank()) {
            tvDescription.text = Jsoup.parse(rssItem.description).text()
        } else {
            tvDescription.visibility = View.GONE
        }
    }

    /**
     * Looks up the stored row by the parameter's id and copies its flag into the field. If there
     * is no stored row, the flag becomes false.
     */
    private fun updateFavoriteStatus(rssItem: RssItem) {
        this.rssItem?.apply {
            val result = this@RssDetailsFragment.realm.where(RssItem::class.java).equalTo("id", rssItem.id).findFirst()
            isFavorite = result?.isFavorite ?: false
        }
    }

    private fun initTopButtons(item: RssItem) {
        // Without a media url the whole play/download row is hidden.
        if (item.url.isNullOrEmpty()) {
            llButtons.visibility = View.GONE
        } else {
            llButtons.visibility = View.VISIBLE
            val playDrawable = activity.getCompatTintedDrawable(R.drawable.ic_media_play)
            val downloadDrawable = activity.getCompatTintedDrawable(R.drawable.ic_save_file)
            btnPlay.setCompoundDrawablesWithIntrinsicBounds(null, playDrawable, null, null)
            btnPlay.setThemedTextColor(false)
            btnDownload.setCompoundDrawablesWithIntrinsicBounds(null, downloadDrawable, null, null)
            btnDownload.setThemedTextColor(false)
            btnDownload.setOnClickListener { download(item) }
            btnPlay.setOnClickListener { openLink(item) }
        }
    }

    private fun download(item: RssItem) {
        // When the permission is missing, this tap only requests it and no download starts.
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        } else {
            // A null type falls back to "audio/mp3" for the downloader.
            if (item.type!=null) RssFileDownloader(activity!!, item.url, item.title, item.type)
            else RssFileDownloader(activity!!, item.url, item.title, "audio/mp3")
            Toaster.showShort(activity, R.string.downloading_file)
        }
    }

    private val mWebChromeClient: WebChromeClient = object : WebChromeClient() {

        // progress runs 0 to 100. The bar is hidden only at 100 and shown for every other value.
        override fun onProgressChanged(view: WebView, progress: Int) {
            progressBar?.progress = progress
            if (progress == 100) progressBar?.visibility = View.GONE
            else progressBar?.visibility = View.VISIBLE
        }
    }

    fun openLink(podcastsItem: RssItem) {
        val podcastLink = podcastsItem.url
        try {
            val itemType = podcastsItem.type?:""
            val st = StringTokenizer(itemType, "/")
            val intent = Intent(Intent.ACTION_VIEW)
            var type: String
            when (st.nextToken()) {
                VIDEO -> {
                    type = "video/*"
                }
                AUDIO -> {
                    type = "audio/*"
                }
                else -> {
                    type = "audio/*"
                }
            }
            intent.setDataAndType(Uri.parse(podcastLink), type)
            IntentUtils.startIntent(activity, intent)
        } catch (ex: Exception) {
            IntentUtils.openLink(activity, podcastLink)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.rss_details_menu, menu)
        initFavoriteMenuIcon(menu?.findItem(R.id.menu_item_favorite))
    }

    /**
     * Toggles the flag, redraws the star, and returns true to consume the click. Other items go to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        R.id.menu_item_favorite -> {
            switchFavorite()
            initFavoriteMenuIcon(item)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun switchFavorite() {
        rssItem?.let {
            it.isFavorite = !it.isFavorite
            // Writes the whole unmanaged copy, inserting it or overwriting the stored row with the
            // same primary key. The stored fields take this copy's values.
            realm.executeTransaction { transactionRealm -> transactionRealm.copyToRealmOrUpdate(it) }
        }
    }

    private fun initFavoriteMenuIcon(menuItem: MenuItem?) {
        // The filled star shows only when isFavorite is true. A null rssItem shows the empty star.
        menuItem?.setIcon(if (rssItem?.isFavorite == true) R.drawable.ic_star_filled else R.drawable.ic_star)
    }

    companion object {
        const val ARG_RSS_ITEM = "arg_rss_item"
        /**
         * VIDEO and AUDIO are compared against the first token of the item's type in openLink.
         */
        const val VIDEO = "video"
        const val AUDIO = "audio"

        /**
         * The expected way to create this fragment, since onViewCreated reads the item only from
         * these arguments.
         */
        fun newInstance(rssItem: RssItem): RssDetailsFragment {
            val args = Bundle()
            args.putParcelable(ARG_RSS_ITEM, rssItem)
            val fragment = RssDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
