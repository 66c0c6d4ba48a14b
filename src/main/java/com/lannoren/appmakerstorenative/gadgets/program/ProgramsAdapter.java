/*
 * Backs a two-line list of programs. The first line shows a program's title and the second its
 * description, with HTML markup turned into plain text. Item ids are program ids, and setData
 * replaces the list and refreshes it.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.entity.program.Program;

/**
 * The programs of the gadget: each row shows a program's title and its description as plain text.
 */
public class ProgramsAdapter extends BaseAdapter {

    private final Context mContext;
    private Program.ProgramsList mData = new Program.ProgramsList();

    public ProgramsAdapter(Context context) {
        mContext = context;
    }

    public void setData(Program.ProgramsList data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Program getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        Program program = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(program.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(program.description)
                ? "" : Html.fromHtml(program.description).toString().trim());
        return view;
    }
}
