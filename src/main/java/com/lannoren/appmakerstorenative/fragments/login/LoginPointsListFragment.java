/*
 * Shows the user's loyalty points for each take-away gadget that has a positive points reward and
 * a positive spend amount in its settings. Gadgets are read from the fragment's realm, and each
 * one's stored point details are read from a separate user realm that is opened and closed inside
 * one method. The result is a LongSparseArray keyed by gadget id, which is handed to a
 * PointsAdapter in a RecyclerView. onCreateView must run before onActivityCreated, because
 * building the list writes to the adapter and to the empty-state view created there.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.adapters.PointsAdapter;
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.data.user_realm.PointDetails;
import com.lannoren.appmakerstorenative.gadgets.GadgetKey;
import com.lannoren.appmakerstorenative.managers.RealmUtils;
import com.lannoren.appmakerstorenative.view.ActionBarUtils;

import java.util.List;

import io.realm.Realm;

public class LoginPointsListFragment extends BaseAppFragment {

    private PointsAdapter mAdapter;
    /**
     * Keyed by gadget id, so a second gadget with the same id replaces the first entry. The
     * adapter receives this same instance.
     */
    private LongSparseArray<PointsInfo> mPointInfos;
    private TextView tvNoResults;

    public static LoginPointsListFragment newInstance() {
        Bundle args = new Bundle();
        LoginPointsListFragment fragment = new LoginPointsListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_points_list, container, false);
        // The empty-state view is looked up by android.R.id.empty and is toggled after the list is
        // built.
        tvNoResults = (TextView) view.findViewById(android.R.id.empty);
        RecyclerView rvPointDetails = (RecyclerView) view.findViewById(R.id.rvPointDetails);
        rvPointDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPointDetails.setItemAnimator(new DefaultItemAnimator());
        rvPointDetails.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // With nested scrolling off, the list does not take part in nested scroll events and
        // scrolls together with its parent.
        rvPointDetails.setNestedScrollingEnabled(false);
        mAdapter = new PointsAdapter(getActivity());
        rvPointDetails.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here and not in onCreate because it fills mAdapter and toggles tvNoResults,
        // which exist only after onCreateView.
        initTAGadgetNamesMapping();
        ActionBarUtils.setTitle(getActivity(), getString(R.string.my_points));
    }

    /**
     * Rebuilds mPointInfos from scratch on each call, filters the gadgets, attaches the user's
     * saved point details when present, then updates the empty view and the adapter.
     */
    private void initTAGadgetNamesMapping() {
        mPointInfos = new LongSparseArray<>();

        // The user realm is separate from getRealm() and is closed at the end of this method, so
        // nothing managed by it may outlive the method.
        Realm userRealm = RealmUtils.getUserRealm();
        // Only gadgets whose key equals GadgetKey.TAKE_AWAY are considered. An empty result leads
        // to the empty view.
        List<RealmGadget> gadgets = getRealm().where(RealmGadget.class).equalTo("key", GadgetKey.TAKE_AWAY).findAll();
        for (RealmGadget gadget : gadgets) {
            GadgetSettings settings = gadget.getSettings();
            // A gadget is listed only when it has settings and both the reward and the amount are
            // positive; a zero or negative value in either hides it.
            if (settings != null && settings.getPointsReward() > 0 && settings.getAmountForPoints() > 0) {
                PointsInfo pointsInfo = new PointsInfo(gadget.getId(), gadget.getTitle());
                pointsInfo.setCurrency(gadget.getCurrencySymbol());
                pointsInfo.setAmountForPoints(settings.getAmountForPoints());
                pointsInfo.setPointsReward(settings.getPointsReward());
                // findFirst returns null when the user has no record for this gadget; pointDetails
                // then stays null in the PointsInfo.
                PointDetails pointDetails = userRealm.where(PointDetails.class).equalTo("gadgetId", gadget.getId()).findFirst();
                if (pointDetails != null) {
                    // copyFromRealm makes an unmanaged copy. It is needed because userRealm is
                    // closed below, after which a managed object could no longer be read by the
                    // adapter.
                    pointsInfo.setPointDetails(userRealm.copyFromRealm(pointDetails));
                }
                mPointInfos.put(gadget.getId(), pointsInfo);
            }
        }
        userRealm.close();


        // For example, three take-away gadgets with one having a reward of 0 leaves two entries,
        // so the empty view is hidden. If every gadget is filtered out, it is shown.
        if (mPointInfos.size() == 0) {
            tvNoResults.setVisibility(View.VISIBLE);
        } else {
            tvNoResults.setVisibility(View.GONE);
        }
        mAdapter.setData(mPointInfos);
    }

    /**
     * Plain holder for one row: gadget id and title, currency symbol, reward settings, and the
     * user's point details, which may be null.
     */
    public static class PointsInfo {
        long id;
        String title;
        String currency;
        /**
         * Unmanaged copy from the user realm, or null when the user has none for this gadget.
         */
        PointDetails pointDetails;
        int pointsReward;
        int amountForPoints;

        public PointsInfo(long id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getId() {
            return id;
        }

        public void setId(long gadgetId) {
            this.id = gadgetId;
        }

        public PointDetails getPointDetails() {
            return pointDetails;
        }

        public void setPointDetails(PointDetails pointDetails) {
            this.pointDetails = pointDetails;
        }

        public int getPointsReward() {
            return pointsReward;
        }

        public void setPointsReward(int pointsReward) {
            this.pointsReward = pointsReward;
        }

        public int getAmountForPoints() {
            return amountForPoints;
        }

        public void setAmountForPoints(int amountForPoints) {
            this.amountForPoints = amountForPoints;
        }
    }
}
