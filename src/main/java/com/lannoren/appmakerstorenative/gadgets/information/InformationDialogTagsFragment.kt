/*
 * Shows a dialog of tags with check boxes plus an OR/AND choice, and hands the edited selection
 * back to its target fragment. The tags arrive as a parcelable list argument. The adapter gets a
 * copy sorted by name that holds the same TagInfoHolder objects, so ticking a box changes the
 * items in mTagsStateList directly. Show sends the OR flag and that list, in its unsorted order,
 * through onActivityResult with RESULT_OK. Cancel dismisses without sending anything.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R

import kotlinx.android.synthetic.main.fragment_information_dialog_tags.*

class InformationDialogTagsFragment : BaseDialogFragment(), View.OnClickListener {
    private var mTagsStateList: ArrayList<TagInfoHolder>? = null
    private var selectedOrCondition: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws unless the dialog was given arguments, as newInstance does.
        mTagsStateList = arguments!!.getParcelableArrayList(ARG_ARRAY_LIST_TAGS)
        // Falls back to OR when the flag is absent.
        selectedOrCondition = arguments!!.getBoolean(ARG_SELECTED_OR_CONDITION, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_information_dialog_tags, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnCancel.setOnClickListener(this)
        btnShow.setOnClickListener(this)
        // sortedBy returns a new list but keeps the same element objects, so check-box edits still
        // reach mTagsStateList. A null list leaves the adapter with zero rows.
        val adapter = TagsCheckAdapter(activity!!, mTagsStateList?.sortedBy { it.name })
        listView.adapter = adapter
        radioGroup.check(if (selectedOrCondition) R.id.rbOr else R.id.rbAnd)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> {
                dismiss()
            }
            R.id.btnShow -> {
                showResults()
            }
        }
    }

    private fun showResults() {
        val intent = Intent()
        // True only when the OR button is checked, so AND or no selection at all is sent as false.
        intent.putExtra(ARG_SELECTED_OR_CONDITION, radioGroup.checkedRadioButtonId == R.id.rbOr)
        intent.putExtra(ARG_ARRAY_LIST_TAGS, mTagsStateList)
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        dismiss()
    }

    // Its mTagsStateList parameter shadows the fragment's field and holds the sorted list, so
    // positions here refer to the name order.
    private inner class TagsCheckAdapter (val context: Context, val mTagsStateList: List<TagInfoHolder>?) : BaseAdapter() {
        private val layoutInflater: LayoutInflater
                = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return mTagsStateList?.size ?: 0
        }

        override fun getItem(i: Int): TagInfoHolder? {
            return mTagsStateList?.get(i)
        }

        /**
         * Rows have no stable key, so the position serves as the id.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, contentView: View?, viewGroup: ViewGroup): View? {
            var convertView = contentView
            val viewHolder: ViewHolder
            // A row is inflated only when the ListView has no recycled view to reuse. A recycled
            // view already carries its ViewHolder in tag.
            if (null == convertView) {
                val view = layoutInflater.inflate(R.layout.fragment_information_dialog_tags_item, viewGroup, false)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
                convertView = view
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            val holder = getItem(position)

            // For a null item the recycled row keeps its old text, check state and listener.
            holder?.let { item ->
                viewHolder.title.text = item.name
                viewHolder.checkBox.isChecked = item.isChecked
                // Keeps the tag state in sync with its check box
                val listener = View.OnClickListener {
                    item.isChecked = viewHolder.checkBox.isChecked
                }
                viewHolder.checkBox.setOnClickListener(listener)
            }

            return convertView
        }

        internal inner class ViewHolder(view: View) {
            val title: TextView = view.findViewById(R.id.text_view_title) as TextView
            val checkBox: CheckBox = view.findViewById(R.id.check_box) as CheckBox
        }
    }

    companion object {
        val ARG_ARRAY_LIST_TAGS = "arg_array_list_tags"
        val ARG_SELECTED_OR_CONDITION = "arg_selected_or_condition"

        fun newInstance(tagsList: ArrayList<TagInfoHolder>, orCondition: Boolean): InformationDialogTagsFragment {
            val result = InformationDialogTagsFragment()
            // The capacity of 2 matches the two entries put below.
            val arguments = Bundle(2)
            arguments.putParcelableArrayList(ARG_ARRAY_LIST_TAGS, tagsList)
            arguments.putBoolean(ARG_SELECTED_OR_CONDITION, orCondition)
            result.arguments = arguments
            return result
        }
    }
}
