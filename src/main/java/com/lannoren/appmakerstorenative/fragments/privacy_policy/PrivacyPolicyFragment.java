/*
 * Shows the policy text from the stored app status in two ways: as a dialog before sign-up, or as
 * a full screen inside ThemedActivity. On that screen the type argument picks the title, and the
 * text itself is the same for both types. The text is read fresh from RealmAppStatus on each use,
 * and is null when no status is stored.
 */
package com.lannoren.appmakerstorenative.fragments.privacy_policy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ThemedActivity;
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus;
import com.lannoren.appmakerstorenative.view.ActionBarUtils;

/**
 * The app's privacy policy (type 1) or user agreement (type 0): the policy text of the app's
 * status under the matching title.
 */
public class PrivacyPolicyFragment extends Fragment {

    private static final String ARG_TYPE = "type";

    public static void startInActivity(Activity activity, int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        // ThemedActivity is given this class's name and the arguments, and builds this fragment
        // from them.
        activity.startActivity(ThemedActivity.Companion.getStartIntent(activity, PrivacyPolicyFragment.class.getName(), args));
    }

    /** The policy in a dialog, as shown before sign-up. */
    public static void showStartDialog(Activity activity) {
        String text = getText();
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(text) ? R.string.privacy_policy : R.string.privacy_policy_and_user_agreement)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String getText() {
        RealmAppStatus status = RealmAppStatus.getInstance();
        // With no stored status the text is null, and the view or dialog then shows no text.
        return status == null ? null : status.getPrivacyPolicyText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A padded TextView inside a ScrollView, built in code, so that long text scrolls.
        TextView textView = new TextView(getActivity());
        int padding = getResources().getDimensionPixelSize(R.dimen.default_margin);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getText());
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(textView);
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments or a missing key give 1. Only 0 gives the user agreement title, so a
        // type of 2, for example, still shows the privacy policy title.
        int type = getArguments() == null ? 1 : getArguments().getInt(ARG_TYPE, 1);
        // Set here, once the fragment is attached, because setTitle needs the activity.
        ActionBarUtils.setTitle(getActivity(), getString(type == 0 ? R.string.user_agreement : R.string.privacy_policy));
    }
}
