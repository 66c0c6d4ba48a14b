/*
 * Displays one employee's details and lets the user call, email, open links or save the employee
 * to the address book. onViewCreated fetches a RealmEmployeesItem and passes an unmanaged copy to
 * setViews, which fills the name, photo, position, HTML description, QR button and contacts.
 * setViews and initContacts store the name, photo URL, email and phone in fields. addContact later
 * reads those fields to build a contacts-insert Intent, so the saved data is whatever the last
 * setViews run left there. Contacts are read by position: the first is taken as email, the second
 * as phone when typed so, and the rest go into an expandable list.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TwoLineListItem
import com.andexert.expandablelayout.library.ExpandableLayout
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEmployeesItem
import com.lannoren.appmakerstorenative.data.realm.RealmContact
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.lannoren.appmakerstorenative.view.ThemedImageButton
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.ByteArrayOutputStream

class EmployeesContentFragment : BaseRealmGadgetFragment() {

    private var name: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var urlImage: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_gadget_employees_content,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val employeesItem =
            getContentGadgetItem(RealmEmployeesItem::class.java)
        // copyFromRealm detaches the item so the views read a plain copy. If no item is found,
        // setViews never runs and the layout keeps its defaults.
        employeesItem?.let { realm.copyFromRealm(it) }?.let { setViews(it) }
    }

    private fun setViews(employeesItem: RealmEmployeesItem) {
        name = employeesItem.name

        ActionBarUtils.setTitle(activity, name)

        val textViewName = view?.findViewById<TextView>(R.id.textViewNameEmployeesContent)
        textViewName?.text = name

        // This URL is kept in a field because addContact reloads the same image to attach it as
        // the contact photo.
        urlImage = employeesItem.photo?.large

        Glide.with(activity)
            .load(urlImage)
            .asBitmap()
            .transform(LogoTransformation(activity))
            .into(view?.findViewById<ImageView>(R.id.imageViewEmployeesContent))

        val textViewEmployeePosition =
            view?.findViewById<TextView>(R.id.textViewEmployeesPositionEmployeesContent)
        textViewEmployeePosition?.text = employeesItem.employeePosition

        val description: String? = employeesItem.description

        // A null or empty description hides the web view instead of loading blank HTML.
        if (!description.isNullOrEmpty()) {
            view?.findViewById<CustomWebView>(R.id.htmlTextViewDescriptionEmployeesContent)?.loadData(
                description
            )
        } else {
            view?.findViewById<CustomWebView>(R.id.htmlTextViewDescriptionEmployeesContent)?.visibility =
                View.GONE
        }

        val addToAddressBook =
            view?.findViewById<ThemedButton>(R.id.buttonAddToAddressBookEmployeesContent)
        addToAddressBook?.setOnClickListener { addContact() }

        val qrCodeImageUrl = employeesItem.qrCode?.original
        // Without an original QR image URL the button is hidden. Otherwise a click opens the QR
        // dialog under the tag "qrcode".
        if (qrCodeImageUrl == null) {
            view?.findViewById<ThemedButton>(R.id.buttonQrcodeEmployeesContent)?.visibility =
                View.GONE
        } else {
            val buttonQrcode = view?.findViewById<ThemedButton>(R.id.buttonQrcodeEmployeesContent)
            buttonQrcode?.setOnClickListener {
                EmployeesQrcodeDialogFragment.newInstance(qrCodeImageUrl)
                    .show(fragmentManager, "qrcode")
            }
        }

        val contacts: List<RealmContact?>? =
            employeesItem.contacts

        if (!contacts.isNullOrEmpty()) {
            initContacts(contacts)
        }

    }

    /**
     * The meaning of each contact comes from its index, not only its itemType. Index 0 always
     * becomes the email, whatever its type, and its button is wired only when the value is
     * non-empty. Index 1 becomes the phone only when itemType is "phone". Example: for [email,
     * link, phone], the link at index 1 and the phone at index 2 both go to the expandable list,
     * so phone stays null and is not put into the address-book Intent.
     */
    private fun initContacts(contacts: List<RealmContact?>?) {
        if (contacts != null) {
            for (i in contacts.indices) {
                val contact: RealmContact? = contacts[i]
                val value = contact?.value
                when (i) {
                    0 -> {
                        if (!TextUtils.isEmpty(value)) {
                            view?.findViewById<ThemedImageButton>(R.id.buttonEmailEmployeesContent)
                                ?.let { setEmailClick(it, value) }
                        }

                        // The field is set even when the value is empty. putExtraAndStartActivity
                        // skips empty values later.
                        email = value
                    }
                    1 -> {
                        // A null contact or a non-phone type at index 1 is treated like any
                        // additional contact.
                        when (contact != null && "phone" == contact.itemType) {
                            false -> {
                                showAdditionalContact(contacts[i])
                            }
                            else -> {
                                if (!TextUtils.isEmpty(value)) {
                                    val buttonPhone =
                                        view?.findViewById<ThemedImageButton>(R.id.buttonPhoneEmployeesContent)
                                    // The phone button is made visible only here, when a phone
                                    // value exists at index 1.
                                    buttonPhone?.visibility = View.VISIBLE

                                    view?.findViewById<ThemedImageButton>(R.id.buttonPhoneEmployeesContent)
                                        ?.let { value?.let { number -> setPhoneClick(it, number) } }
                                }

                                phone = value
                            }
                        }
                    }
                    else -> {
                        showAdditionalContact(contacts[i])
                    }
                }
            }
        }
    }

    /**
     * Each call makes the expandable section visible and appends one two-line row. If the inner
     * content layout is not found, it returns after showing the section, without adding a row.
     */
    private fun showAdditionalContact(contact: RealmContact?) {
        view?.findViewById<ExpandableLayout>(R.id.expandableLayout)?.visibility = View.VISIBLE

        val contentLayout: ViewGroup =
            view?.findViewById<ExpandableLayout>(R.id.expandableLayout)?.contentLayout?.findViewById<LinearLayout>(
                R.id.content_layout
            ) ?: return

        val value: String? = contact?.value

        // The row is inflated without a parent and added to contentLayout below.
        val item: View? = activity?.layoutInflater?.inflate(
            android.R.layout.simple_list_item_2,
            null
        )

        (item as TwoLineListItem).text1.text = contact?.label
        item.text2.text = value

        // The click action depends on itemType. Any other type gets a row with no click listener.
        when (contact?.itemType) {
            "phone" -> setPhoneClick(item, value)
            "email" -> setEmailClick(item, value)
            "link" -> setLinkClick(item, value)
            else -> {
            }
        }
        contentLayout.addView(item)
    }

    /**
     * Builds an insert-contact Intent, and with a photo URL attaches the image before starting it.
     */
    private fun addContact() {
        // Creates a new Intent to insert a contact
        val intent = Intent(
            ContactsContract.Intents.Insert.ACTION,
            ContactsContract.Contacts.CONTENT_URI
        )
        // With a photo URL, the Intent is started only from Glide's callbacks. Failure starts it
        // without a photo, and success starts it with one, so it is started once in either case.
        // Returning false from both lets Glide continue its normal handling.
        if (!TextUtils.isEmpty(urlImage)) {
            Glide.with(this)
                .load(urlImage)
                .asBitmap()
                .listener(object : RequestListener<String, Bitmap> {
                    override fun onException(
                        e: Exception,
                        model: String,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        putExtraAndStartActivity(intent)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: String,
                        target: Target<Bitmap>,
                        isFromMemoryCache: Boolean,
                        isFirstResource: Boolean
                    ): Boolean {
                        val stream = ByteArrayOutputStream()
                        // The bitmap is encoded as PNG, which is lossless, so the quality value
                        // 100 has no effect on the output.
                        resource.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            stream
                        )
                        val bitMapData = stream.toByteArray()
                        // The photo travels as a single data row under Insert.DATA, tagged with
                        // the Photo MIME type and holding the PNG bytes.
                        val data = ArrayList<ContentValues>()
                        val photo = ContentValues()
                        photo.put(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                        )
                        photo.put(
                            ContactsContract.CommonDataKinds.Photo.PHOTO,
                            bitMapData
                        )
                        data.add(photo)
                        intent.putParcelableArrayListExtra(
                            ContactsContract.Intents.Insert.DATA,
                            data
                        )
                        putExtraAndStartActivity(intent)
                        return false
                    }
                }).into(Int.MIN_VALUE, Int.MIN_VALUE)
        } else {
            putExtraAndStartActivity(intent)
        }
    }

    private fun setPhoneClick(view: View?, phone: String?) {
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                IntentUtils.callPhone(activity, phone)
            }
        })
    }

    private fun setLinkClick(view: View?, url: String?) {
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                IntentUtils.openLink(activity, url)
            }
        })
    }

    private fun setEmailClick(view: View?, email: String?) {
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                IntentUtils.sendEmail(activity, email)
            }
        })
    }

    /**
     * The name is always added, even when null. Phone and email are added only when non-empty, so
     * index-0 or index-1 values that were empty are left out.
     */
    private fun putExtraAndStartActivity(intent: Intent) {
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name)

        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone)
        }

        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
        }

        IntentUtils.startIntent(activity, intent)
    }

    companion object {
        /**
         * The arguments Bundle is empty; the content comes from getContentGadgetItem rather than
         * from arguments.
         */
        fun newInstance(): EmployeesContentFragment {
            val arguments = Bundle()
            val fragment = EmployeesContentFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
