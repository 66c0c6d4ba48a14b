/*
 * Gives the generic Realm list base what it needs for employees: the stored item class, the field
 * that search filters on, the row adapter and the screen that a tapped row opens.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.support.v4.app.Fragment
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEmployeesItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment

/**
 * The employees of a gadget, searchable by name; a tap opens the employee's screen.
 */
class EmployeesMainFragment : BaseRealmGadgetListFragment<RealmEmployeesItem>() {

    override fun getRealmClass(): Class<RealmEmployeesItem> = RealmEmployeesItem::class.java

    override fun getSearchableField(): String? = "name"

    /**
     * activity!! throws if the fragment is not attached when the base asks for an adapter.
     */
    override fun getNewAdapter(): BaseRealmAdapter<RealmEmployeesItem> = EmployeesMainFragmentAdapter(activity!!)

    override fun getChildFragment(item: RealmEmployeesItem): Fragment? = EmployeesContentFragment.newInstance()
}
