/*
 * Shows a locked-app screen whose clickable area opens a fixed web link in the host activity
 * through IntentUtils.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.IntentUtils;

public class AppLockedFragment extends BaseAppFragment {

    public static AppLockedFragment newInstance() {
        return new AppLockedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_app_locked,
                container, false);
        // The click handler is attached to the inflated view itself, so the link can only be
        // opened once onCreateView has run and returned this view.
        view.findViewById(R.id.app_locked).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                IntentUtils.openLink(getActivity(), "http://apps.appbuilder.example/pricing_plan");
            }
        });
        return view;
    }
}
