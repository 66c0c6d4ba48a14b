/*
 * Lets the user edit a list of text tags in a dialog and sends the result to the fragment set as
 * its target. onCreate splits the comma-separated argument into mTags. The RecyclerView adapter is
 * given that same list, so adding in addCurrentTag and removing through a row's button both change
 * mTags and then notify the adapter at the changed index. OK hides the keyboard, joins mTags back
 * into one string and delivers it through onActivityResult with RESULT_OK before dismissing.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.utils.KeyboardUtil

import kotlinx.android.synthetic.main.fragment_information_dialog_add_tags.*

class InformationDialogAddTagsFragment : BaseDialogFragment(), View.OnClickListener {
    // This is the only tag list, shared as mAdapter's data. Every edit must change it before the
    // matching notify call.
    private lateinit var mTags: ArrayList<String>
    private lateinit var mAdapter: InformationTagsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a default, Bundle.getString returns "" when the key holds null, as newInstance
        // stores for a null argument, so a null here only means the fragment has no arguments.
        val commaSeparatedTags = arguments?.getString(TAGS_ARG, "")
        // Empty input needs its own branch, because splitting "" gives one empty tag. "a, b"
        // becomes [a, b].
        mTags = if (commaSeparatedTags.isNullOrEmpty()) ArrayList() else ArrayList(commaSeparatedTags.split(",").map { it.trim() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_information_dialog_add_tags, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvTags.layoutManager = LinearLayoutManager(activity)
        rvTags.itemAnimator = DefaultItemAnimator()
        rvTags.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        // Passes mTags itself, not a copy, so getItemCount follows the dialog's edits.
        mAdapter = InformationTagsAdapter(activity!!, mTags)
        rvTags.adapter = mAdapter
        btnAdd.setOnClickListener(this)
        btnOk.setOnClickListener(this)
        KeyboardUtil.show(etTag)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAdd -> {
                addCurrentTag()
            }
            R.id.btnOk -> {
                showResults()
            }
        }
    }

    // Text is not trimmed, so " a" and "a" count as different tags. Empty text or an exact
    // duplicate is ignored, and the field then keeps its text.
    private fun addCurrentTag() {
        val tagAdd = etTag.text.toString()
        if (!TextUtils.isEmpty(tagAdd) && !mTags.contains(tagAdd)) {
            mTags.add(tagAdd)
            etTag.text = null
            // The tag was appended at the end, so with 2 tags already present the new one is at
            // itemCount - 1 = 2.
            mAdapter.notifyItemInserted(mAdapter.itemCount - 1)
        }
    }

    private fun showResults() {
        KeyboardUtil.hide(etTag)
        val intent = Intent()
        // joinToString separates with ", ", so [a, b] becomes "a, b", which onCreate would split
        // and trim back to the same list.
        intent.putExtra(TAGS_ARG, mTags.joinToString())
        val fragment = targetFragment
        fragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        dismiss()
    }

    inner class InformationTagsAdapter(private val mContext: Context,
                                       val data: List<String>) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.fragment_gadget_information_tags_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tag = data[position]
            holder.tvTitle.text = tag

            // Removes the tag of the clicked row
            val listener = View.OnClickListener {
                // Reads the position at click time, because earlier removals shift rows without
                // rebinding them. NO_POSITION means the row is being removed or is not laid out
                // yet.
                val removePosition = holder.adapterPosition
                if (removePosition == RecyclerView.NO_POSITION) return@OnClickListener
                mTags.removeAt(removePosition)
                notifyItemRemoved(removePosition)
            }
            holder.btnRemove.setOnClickListener(listener)
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle) as TextView
        val btnRemove: View = itemView.findViewById(R.id.btnRemove)
    }

    companion object {
        val REQUEST_CODE = 22
        val TAGS_ARG = "tags_arg"

        /**
         * A null string is stored as is, and onCreate then starts with no tags.
         */
        fun newInstance(commaSeparatedTags: String?): InformationDialogAddTagsFragment {
            val result = InformationDialogAddTagsFragment()
            val arguments = Bundle()
            arguments.putString(TAGS_ARG, commaSeparatedTags)
            result.arguments = arguments
            return result
        }
    }
}
