package com.lannoren.appmakerstorenative.gadgets.qrcode

import android.support.v4.app.Fragment
import com.lannoren.appmakerstorenative.data.gadget_item.RealmQrcodeItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment

/**
 * The QR codes of a gadget by name; a tap, or a single code, opens the code's screen.
 */
class QrcodeMainFragment : BaseRealmGadgetListFragment<RealmQrcodeItem>() {

    override fun getRealmClass(): Class<RealmQrcodeItem> = RealmQrcodeItem::class.java

    /**
     * The search filters on the item's name field.
     */
    override fun getSearchableField(): String? = "name"

    /**
     * The code's screen is built without anything from the tapped item.
     */
    override fun getChildFragment(item: RealmQrcodeItem): Fragment? = QrcodeContentFragment.newInstance()
}
