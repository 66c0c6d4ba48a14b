/*
 * Binds a list of Contact entries into RecyclerView rows, with each label shown as the title and
 * each value as the description. Taps on a row go to an optional OnItemClickListener, together
 * with the contact bound to that row.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.Contact;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {
    private List<Contact> mData;

    private Context mContext;

    public ContactsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Contact> data) {
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list, as before setData is called, counts as zero rows, so the RecyclerView draws
        // nothing instead of failing.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Only called for positions below getItemCount, so it relies on mData having been set.
     */
    public Contact getItem(int position) {
        return mData.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_program_contact, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Contact contact = getItem(position);
        holder.title.setText(contact.label);
        holder.description.setText(contact.value);
        // The listener is set again on each bind, so a recycled row always reports the contact it
        // currently shows. The field is read at click time, so a listener set after binding still
        // receives clicks.
        holder.llRootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(contact);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public LinearLayout llRootContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            description = (TextView) itemView.findViewById(R.id.tvDescription);
            llRootContainer = (LinearLayout) itemView.findViewById(R.id.llRootContainer);
        }
    }

    // interfaces
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(Contact contact);
    }
}
