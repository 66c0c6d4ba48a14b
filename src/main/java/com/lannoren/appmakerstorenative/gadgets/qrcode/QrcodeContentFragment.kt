/*
 * Displays a single QR code item read from Realm: its title, image, content text, a type-specific
 * action button and an HTML description. The item is copied out of Realm and used from closures
 * for the image load and the button actions. The share menu builds a link from a fixed base URL,
 * the QRCODE prefix and the stored item id.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmQrcodeItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.utils.ShareUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_gadget_qrcode_content.*

class QrcodeContentFragment : BaseRealmGadgetFragment() {

    // Id of the shown item, set in onViewCreated and read when sharing; it stays 0 if no item was
    // found.
    private var mItemId: Long = 0

    companion object {
        const val QRCODE = "#qrcode-"
        /**
         * These type strings are matched against item.type; an unknown type leaves the content
         * text and action button untouched.
         */
        const val URL = "url"
        const val TEXT = "text"
        const val EMAIL = "email"
        const val PHONE = "phone"
        const val SMS = "sms"

        /**
         * The arguments bundle is empty, so any item context must come from elsewhere.
         */
        fun newInstance(): QrcodeContentFragment {
            val args = Bundle()
            val fragment = QrcodeContentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_qrcode_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        val originalItem = getContentGadgetItem(RealmQrcodeItem::class.java)
        // With no item, the host activity is finished and no views are filled in.
        if (originalItem == null) {
            activity?.finish()
            return
        }

        // copyFromRealm returns a detached copy, so the closures below that capture item are not
        // tied to a live Realm object.
        val item = realm.copyFromRealm(originalItem)

        mItemId = item.id
        ActionBarUtils.setTitle(activity, item.name)

        // Load the image only once the view has been laid out
        ivQrCode.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Global layout fires repeatedly, so the listener removes itself and the image
                // loads exactly once.
                ivQrCode.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // A failed load shows ic_no_image.
                Glide.with(activity).load(item.image?.original)
                        .error(R.drawable.ic_no_image)
                        .into(ivQrCode)
            }
        })

        // This when has no else branch, so a type outside the five constants gets neither content
        // text nor an action.
        when (item.type) {
            URL -> actionUrl(item.link)
            TEXT -> actionText(item.text)
            EMAIL -> actionEmail(item.email)
            PHONE -> actionPhone(item.phone)
            SMS -> actionSms(item.smsPhone, item.smsText)
        }

        webViewDescription.loadData(item.description)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.share_action, menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_item_share -> {
                val appUrl = "http://share.example/app/sample" + QRCODE + mItemId.toString()
                ShareUtils.shareText(activity, appUrl)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun actionUrl(url: String?) {
        tvQrCodeContent.text = url
        tvQrCodeContent.linksClickable
        // Linkify.ALL turns web addresses, email addresses and phone numbers in the text into
        // tappable links.
        Linkify.addLinks(tvQrCodeContent, Linkify.ALL)
        enableActionBtn(getString(R.string.go_site), { IntentUtils.openLink(activity, url) })
    }

    private fun actionEmail(email: String?) {
        tvQrCodeContent.text = email
        Linkify.addLinks(tvQrCodeContent, Linkify.ALL)
        // A single lambda serves both the text tap and the button, so both send the same email.
        val action =  { IntentUtils.sendEmail(activity, email) }
        tvQrCodeContent.setOnClickListener { action() }
        enableActionBtn(getString(R.string.send_mail),action)
    }

    private fun actionText(text: String?) {
        // The text type sets no action button.
        tvQrCodeContent.text  = text
    }

    private fun actionPhone(phone: String?) {
        tvQrCodeContent.text = phone
        enableActionBtn(getString(R.string.call), { IntentUtils.callPhone(activity, phone) })
    }

    private fun actionSms(phone: String?, text: String?) {
        // Only the message text is shown; the phone number is used only by the button action.
        tvQrCodeContent.text = text
        enableActionBtn(getString(R.string.send_sms), { IntentUtils.sendSms(activity, phone, text) })
    }

    // Each type branch calls this at most once, so the button's label and listener come from a
    // single type.
    private fun enableActionBtn(text: String, action: (() -> Unit)) {
        btnAction?.visibility = View.VISIBLE
        btnAction.text = text
        btnAction.setOnClickListener { action() }
    }
}
