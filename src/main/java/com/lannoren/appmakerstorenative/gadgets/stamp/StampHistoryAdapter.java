/*
 * Feeds a list view with two-line rows built from StampHistory wrappers. The first line runs from
 * the history's start time to its last update. The second line is the number of stamp places, with
 * the gadget's name from the supplied map in front when the flag is set. Each row's item id is the
 * stored history's id. Each wrapper pairs that history with its gadget id and its places.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.realm.RealmStampHistory;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One row per stamp history: its dates and how many stamps it holds, and, when the history of
 * every stamp gadget is shown, the gadget it belongs to.
 */
public class StampHistoryAdapter extends BaseAdapter {

    private final FragmentActivity mActivity;
    private final HashMap<Long, String> mGadgetNames;
    private final boolean mShowGadgetName;
    private final List<StampHistory> mHistories;
    /**
     * One formatter, using the device's default locale, serves every row.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    public StampHistoryAdapter(FragmentActivity activity, HashMap<Long, String> gadgetNames,
                               Boolean showGadgetName, List<StampHistory> histories) {
        mActivity = activity;
        mGadgetNames = gadgetNames;
        // The flag is unboxed here, so a null Boolean throws at construction.
        mShowGadgetName = showGadgetName;
        mHistories = histories;
    }

    @Override
    public int getCount() {
        return mHistories.size();
    }

    @Override
    public StampHistory getItem(int position) {
        return mHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getHistory().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both of its texts are overwritten below, so
        // nothing from another position shows.
        View view = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        StampHistory history = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                date(history.getHistory().getStartTime()) + " - " + date(history.getHistory().getUpdatedAt()));
        // The count is the size of the places list, one entry per stamp; three entries format the
        // string with 3.
        String stamps = mActivity.getString(R.string.stamp_history_stamps, history.mPlaces.size());
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                mShowGadgetName ? mGadgetNames.get(history.mGadgetId) + ", " + stamps : stamps);
        return view;
    }

    /** Epoch seconds as a date. */
    private String date(long seconds) {
        // Multiplying by 1000 turns seconds into the milliseconds Date takes; 86400 becomes
        // 86,400,000, which is 02.01.1970 in UTC.
        return mDateFormat.format(new Date(seconds * 1000));
    }

    /** A stamp history of a gadget, with the places of its stamps (null where one has none). */
    public static class StampHistory {

        private final long mGadgetId;
        private final RealmStampHistory mHistory;
        private final List<LatLng> mPlaces;

        public StampHistory(long gadgetId, RealmStampHistory history, List<LatLng> places) {
            mGadgetId = gadgetId;
            mHistory = history;
            mPlaces = places;
        }

        public RealmStampHistory getHistory() {
            return mHistory;
        }
    }
}
