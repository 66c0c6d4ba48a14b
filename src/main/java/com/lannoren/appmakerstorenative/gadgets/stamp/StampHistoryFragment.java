/*
 * Shows a list of stamp histories for one gadget, read from Realm. onCreate opens a Realm instance
 * that the fragment keeps for its whole life and builds a map of stamp gadget ids to titles.
 * onViewCreated then calls setData, which gathers issuances, either from every gadget or only from
 * this one according to the gadget's settings. setData groups them by stamp history, adds a header
 * with the date span and totals, and hands the rows to StampHistoryAdapter. onDestroy closes the
 * Realm, so every query must run between onCreate and onDestroy.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmStampItem;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.data.realm.RealmIssuance;
import com.lannoren.appmakerstorenative.data.realm.RealmStampHistory;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class StampHistoryFragment extends ListFragment {
    private final static String GADGET_ID = "gadget_id";

    /**
     * The gadget id travels in the arguments bundle, so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static StampHistoryFragment newInstance(long gadgetId) {
        StampHistoryFragment fragment = new StampHistoryFragment();
        Bundle args = new Bundle();
        args.putLong(GADGET_ID, gadgetId);
        fragment.setArguments(args);
        return fragment;
    }

    private Realm mRealm;
    private long mGadgetId;
    private HashMap<Long, String> mNameGadgetMap;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Holds the header currently attached to the list, so setData can remove it before adding a
     * new one.
     */
    private View header = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mRealm = Realm.getDefaultInstance();
        mGadgetId = getArguments().getLong(GADGET_ID);
        initStampGadgetNames();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
    }

    /**
     * Maps the id of every gadget whose key is "stamp" to its title; the adapter receives this map
     * to label rows.
     */
    private void initStampGadgetNames() {
        List<RealmGadget> realmResults = mRealm.where(RealmGadget.class).equalTo("key", "stamp").findAll();
        mNameGadgetMap = new HashMap<>(realmResults.size());
        for (RealmGadget realmGadget : realmResults) {
            mNameGadgetMap.put(realmGadget.getId(), realmGadget.getTitle());
        }
    }

    private void setData() {
        // The gadget's settings decide the source: all issuances in the Realm, or only those of
        // this gadget's stamp item.
        Boolean isShowAllHistory = mRealm
                .where(RealmGadget.class)
                .equalTo("id", mGadgetId)
                .findFirst()
                .getSettings()
                .isUseAllGadgetsHistory();

        List<RealmIssuance> realmIssuances;
        if (isShowAllHistory) {
            realmIssuances = mRealm.where(RealmIssuance.class)
                    .findAll();
        } else {
            realmIssuances = mRealm.where(RealmStampItem.class)
                    .equalTo("gadgetId", mGadgetId)
                    .findFirst()
                    .getIssuances();
        }

        // With no issuances, the list gets no header and no adapter.
        if (realmIssuances.isEmpty()) {
            return;
        }

        // newest history first
        TreeSet<Long> historyIds = new TreeSet<>(new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return o2.compareTo(o1);
            }
        });

        // The set drops duplicate ids, so each history is visited once, largest id first:
        // issuances with history ids 3, 7, 3 yield 7 then 3.
        for (RealmIssuance realmIssuance : realmIssuances) {
            historyIds.add(realmIssuance.getStampHistory().getId());
        }
        // The total counts issuances, not histories.
        int totalAmount = realmIssuances.size();
        ArrayList<StampHistoryAdapter.StampHistory> stampHistories = new ArrayList<>();
        int totalCollectedBonuses = 0;
        for (Long id : historyIds) {
            // The query matches every issuance that points to this history, even in the
            // single-gadget case, so a row holds all of them.
            List<RealmIssuance> historyIssuances = mRealm.where(RealmIssuance.class).equalTo("stampHistory.id", id).findAll();
            if (historyIssuances.isEmpty()) {
                continue;
            }
            RealmIssuance realmIssuance = historyIssuances.get(0);
            RealmStampHistory realmStampHistory = realmIssuance.getStampHistory();
            // Only the first issuance's cleared flag is read, so each history adds at most one to
            // the collected count.
            if (realmIssuance.isCleared()) {
                totalCollectedBonuses++;
            }
            // Holds one entry per issuance, null where either coordinate is missing, so this list
            // stays the same length as the issuances.
            List<LatLng> latLngs = new ArrayList<>(historyIssuances.size());
            for (RealmIssuance issuance : historyIssuances) {
                LatLng latLng = null;
                if (issuance.getLatitude() != null && issuance.getLongitude() != null) {
                    latLng = new LatLng(issuance.getLatitude(), issuance.getLongitude());
                }
                latLngs.add(latLng);
            }
            // The stamp item holding this issuance supplies the row's gadget id; a history with no
            // such item gets no row.
            RealmStampItem realmStampItem = mRealm
                    .where(RealmStampItem.class)
                    .equalTo("issuances.id", realmIssuance.getId())
                    .findFirst();
            if (realmStampItem != null) {
                // copyFromRealm gives an unmanaged copy, so the adapter's history objects do not
                // depend on this Realm instance staying open.
                stampHistories.add(new StampHistoryAdapter.StampHistory(realmStampItem.getGadgetId(), mRealm.copyFromRealm(realmStampHistory), latLngs));
            }
        }

        // Rows run from the largest history id to the smallest, so the last row gives the start
        // and the first row the end. Both values are in seconds, hence the factor of 1000 when
        // building a Date: 1000 s becomes 1,000,000 ms.
        long startTime = stampHistories.get(stampHistories.size() - 1).getHistory().getStartTime();
        long endTime = stampHistories.get(0).getHistory().getUpdatedAt();
        // Removing the previous header keeps headers from piling up when setData runs again for a
        // new view.
        if (header != null) {
            getListView().removeHeaderView(header);
        }
        // The totals line reads issuance count, a slash, then collected count: 12 issuances in 3
        // histories, 2 of them cleared, show as 12/2.
        header = View.inflate(getActivity(), R.layout.fragment_gadget_stamp_history_list_header, null);

        ((TextView) header.findViewById(R.id.textViewFrom)).setText("From: " + simpleDateFormat.format(new Date(startTime * 1000)));
        ((TextView) header.findViewById(R.id.textViewTo)).setText("To: " + simpleDateFormat.format(new Date(endTime * 1000)));
        ((TextView) header.findViewById(R.id.textViewTotalBonuses)).setText(totalAmount + "/" + totalCollectedBonuses);
        getListView().addHeaderView(header);

        setListAdapter(new StampHistoryAdapter(getActivity(), mNameGadgetMap, isShowAllHistory, stampHistories));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops the back stack; the method returns true for every item, so no other handler
        // sees any item.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        mRealm.close();
        super.onDestroy();
    }
}
