/*
 * Lets the user pick a take-away category in two steps. The top fragment lists categories, and
 * tapping one loads its subcategories into the second fragment. Tapping a subcategory returns it
 * with RESULT_OK under CATEGORY_ARG and finishes. Both fragments are looked up by id after
 * setContentView, so that call must come first. start() launches the screen with a gadget id and
 * an optional earlier choice, which opens the second pane on that choice's root.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.chooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.lannoren.appmakerstorenative.BaseAppActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.view.ActionBarUtils

class ChooseCategoryActivity : BaseAppActivity() {
    private lateinit var categoryFragment: CategoryListFragment
    private lateinit var subcategoryFragment: CategoryListFragment

    private var mSubcategoryTakeAwayGadgetItem: RealmTakeAwayItem? = null
    private var mGadgetId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_category)

        initToolbar()
        ActionBarUtils.setTitle(this, getString(R.string.choose_category))

        // The casts throw if either id does not resolve to a CategoryListFragment in the inflated
        // layout.
        categoryFragment = supportFragmentManager.findFragmentById(R.id.categoryFragment) as CategoryListFragment
        subcategoryFragment = supportFragmentManager.findFragmentById(R.id.subcategoryFragment) as CategoryListFragment

        adjustFragments()
    }

    private fun adjustFragments() {
        // Falls back to gadget id 0 when the extra is absent.
        mGadgetId = intent.getLongExtra(GADGET_ID_ARG, 0L)
        mSubcategoryTakeAwayGadgetItem = intent.getParcelableExtra(SUBCATEGORY_ITEM_ARG)

        categoryFragment.setItemLayout(R.layout.fragment_take_away_category_item)
        subcategoryFragment.setItemLayout(R.layout.fragment_take_away_subcategory_item)

        categoryFragment.fetchCategories(mGadgetId)

        // With no earlier choice, the subcategory pane shows only the prompt until a category is
        // tapped.
        if (mSubcategoryTakeAwayGadgetItem == null) {
            subcategoryFragment.setMessage(R.string.choose_category)
        } else {
            // Show the subcategories of the item's root category, or of the item itself if it has no root
            val rootItem = mSubcategoryTakeAwayGadgetItem?.rootItem ?: mSubcategoryTakeAwayGadgetItem
            rootItem?.let {
                subcategoryFragment.fetchSubcategories(rootItem, mGadgetId)
                // Marks the same root as selected in the top list so both panes agree.
                categoryFragment.setSelectionId(rootItem.id)
            }
        }

        // Each tap goes through initData again, replacing the pane's previous subcategories.
        categoryFragment.setOnItemClickListener { item ->
            subcategoryFragment.fetchSubcategories(item, mGadgetId)
        }

        subcategoryFragment.setOnItemClickListener { item ->
            val intent = Intent()
            // The caller reads it back under CATEGORY_ARG.
            intent.putExtra(CATEGORY_ARG, item)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object {
        /**
         * start() and adjustFragments both use this constant, so the key string itself only has to
         * be unique among the extras.
         */
        const val SUBCATEGORY_ITEM_ARG = "category_id_arg"
        const val CATEGORY_ARG = "category_arg"
        private const val GADGET_ID_ARG = "gadget_id"

        /**
         * Passed to startActivityForResult, so the result arrives tagged with it.
         */
        const val CATEGORY_CHOOSER_REQUEST_CODE = 22

        /**
         * The intent is started from the fragment, so the result is delivered to that fragment.
         * subcategoryItem may be null.
         */
        fun start(fragment: Fragment, subcategoryItem: RealmTakeAwayItem?, gadgetId: Long) {
            val intent = Intent(fragment.activity, ChooseCategoryActivity::class.java)
            intent.putExtra(SUBCATEGORY_ITEM_ARG, subcategoryItem)
            intent.putExtra(GADGET_ID_ARG, gadgetId)
            fragment.startActivityForResult(intent, CATEGORY_CHOOSER_REQUEST_CODE)
        }
    }
}
