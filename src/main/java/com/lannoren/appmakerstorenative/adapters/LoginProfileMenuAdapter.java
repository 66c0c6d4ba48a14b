/*
 * Shows profile menu entries in a RecyclerView and reports taps by entry id. The list starts with
 * only the edit-profile entry; further entries are added or replaced through addMenuItem, which
 * keeps the list sorted by id, so the display order follows the MENU_ constants. Each row hides
 * its subtitle line when the entry has no subtitle. Click handlers read mOnItemClickListener at
 * tap time, so a listener set after binding still receives clicks.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginProfileMenuAdapter extends RecyclerView.Adapter<LoginProfileMenuAdapter.ViewHolder> {
    /**
     * Menu ids; they also serve as sort keys, so smaller values are listed first.
     */
    public static final int MENU_EDIT_PROFILE = 0;
    public static final int MENU_ADDRESSES = 1;
    public static final int MENU_MY_POINTS = 2;
    public static final int MENU_PRIVACY_POLICY = 3;
    public static final int MENU_USER_AGREEMENT = 4;

    private Context mContext;
    private List<ProfileMenuItem> mData;
    private OnItemClickListener mOnItemClickListener;

    public LoginProfileMenuAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
        mData.add(new ProfileMenuItem(MENU_EDIT_PROFILE, mContext.getString(R.string.edit_profile)));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_login_profile_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProfileMenuItem profileMenuItem = mData.get(position);

        // A new handler is attached on every bind so that a recycled row reports the entry it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(profileMenuItem.id);
                }
            }
        });

        holder.tvTitle.setText(profileMenuItem.title);

        // A null subtitle is hidden with GONE so it takes no space; VISIBLE must be restored for a
        // recycled row whose new entry has a subtitle.
        String subtitle = profileMenuItem.subtitle;
        if (subtitle == null) {
            holder.tvSubtitle.setVisibility(View.GONE);
        } else {
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            holder.tvSubtitle.setText(subtitle);
        }
    }

    /**
     * Linear search by id; returns null when no entry has that id.
     */
    public ProfileMenuItem getMenuIem(int id) {
        if (mData != null) {
            for (ProfileMenuItem item : mData) {
                if (item.id == id) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * An entry whose id already exists replaces the old one in place, keeping its position; a new
     * id is appended and the list is re-sorted, e.g. adding MENU_MY_POINTS (2) to ids [0, 4] gives
     * [0, 2, 4].
     */
    public void addMenuItem(ProfileMenuItem item) {
        boolean has = false;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).id == item.id) {
                mData.set(i, item);
                has = true;
                break;
            }
        }

        if (!has) {
            mData.add(item);
            Collections.sort(mData);
        }
        // Runs in both cases, so a replaced entry with a new title or subtitle is redrawn too.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvSubtitle;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * One menu row; subtitle stays null unless assigned directly, in which case its row hides the
     * subtitle line.
     */
    public static class ProfileMenuItem implements Comparable<ProfileMenuItem> {
        public int id;
        public String title;
        public String subtitle;

        public ProfileMenuItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public int compareTo(ProfileMenuItem o) {
            // Ascending id order, used by Collections.sort in addMenuItem.
            return this.id - o.id;
        }
    }

    public interface OnItemClickListener {
        void onClick(int id);
    }
}
