/*
 * Shows the details of one point of interest on a screen with a collapsing toolbar. onCreate takes
 * a detached copy of the gadget's RealmPoiItem. onCreateView binds the views and then either fills
 * them through initViews or finishes the activity when no item exists. Each contact channel gets a
 * button that is shown and given a listener only when its flag is active; onClick turns a button
 * press into a VIEW intent or opens the QR dialog. The options menu shares a map link, opens the
 * point on a map screen, or closes the activity.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.AppThemeUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.ShareUtils;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailFragment extends BaseRealmGadgetFragment implements View.OnClickListener {

    public static final String ARG_ITEM = "arg_item";
    public static final String ARG_SHOW_QR_CODE = "show_qr_code";
    private AppBarLayout appBarLayout;
    private Button mCallButton;
    private CollapsingToolbarLayout mCollapsingToolBar;
    private Button mContactsButton;
    private Button mFacebookButton;
    private ImageView mImageBackdrop;
    private View mInfoLabelView;
    private CustomWebView mInfoTextView;
    private RealmPoiItem mPoiItem;
    private Button mQrCodeButton;
    private boolean mShowQrCode;
    private Button mSmsButton;
    private Button mYoutubeButton;

    /**
     * Arguments start as an empty bundle, and gadget parameters and ARG_SHOW_QR_CODE are later
     * read from getArguments(), so they must be put into this same bundle.
     */
    public static PoiDetailFragment newInstance() {
        Bundle args = new Bundle();
        PoiDetailFragment fragment = new PoiDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getContentGadgetItem comes from BaseRealmGadgetFragment; copyFromRealm then returns an
        // unmanaged copy, so later reads in the click and menu handlers do not depend on a live
        // Realm object.
        mPoiItem = getContentGadgetItem(RealmPoiItem.class);
        if (null != mPoiItem) {
            mPoiItem = getRealm().copyFromRealm(mPoiItem);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_poi_detail_item, container, false);
        mCollapsingToolBar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        mImageBackdrop = (ImageView) rootView.findViewById(R.id.backdrop);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbarPoi);
        mInfoTextView = (CustomWebView) rootView.findViewById(R.id.info);
        mInfoLabelView = rootView.findViewById(R.id.info_label);
        mFacebookButton = (Button) rootView.findViewById(R.id.facebook);
        mSmsButton = (Button) rootView.findViewById(R.id.sms);
        mYoutubeButton = (Button) rootView.findViewById(R.id.youtube);
        mContactsButton = (Button) rootView.findViewById(R.id.contacts);
        mCallButton = (Button) rootView.findViewById(R.id.call);
        mQrCodeButton = (Button) rootView.findViewById(R.id.qrcode);

        // onCreateOptionsMenu relies on this toolbar being the support action bar when it turns on
        // up navigation.
        getSupportActivity().setSupportActionBar(toolbar);

        int color = AppThemeUtils.INSTANCE.getBackgroundColor();
        mCollapsingToolBar.setContentScrimColor(color);
        appBarLayout.setBackgroundColor(color);
        // Without an item there is nothing to show, so the hosting activity is closed instead.
        if (mPoiItem != null) initViews(mPoiItem);
        else getActivity().finish();
        return rootView;
    }

    private void initViews(RealmPoiItem poiItem) {
        mCollapsingToolBar.setTitle(poiItem.getName());
        // A missing logo or an empty URL collapses the app bar so no empty backdrop shows;
        // otherwise Glide loads the image, center-cropped, into the backdrop.
        String imageUrl = poiItem.getLogo() == null ? null : poiItem.getLogo().getOriginal();
        if (TextUtils.isEmpty(imageUrl)) appBarLayout.setExpanded(false);
        else Glide.with(this).load(imageUrl).centerCrop().into(mImageBackdrop);
        // An empty description hides only the label view; the web view is given data only when a
        // description exists.
        if (TextUtils.isEmpty(mPoiItem.getDescription())) mInfoLabelView.setVisibility(View.GONE);
        else  mInfoTextView.loadData(mPoiItem.getDescription());

        // For each channel, the listener and label text are set only when the channel is active,
        // but visibility is set in both cases, so an inactive button is gone and cannot be
        // clicked.
        if (mPoiItem.isFacebookIsActive()) {
            mFacebookButton.setOnClickListener(this);
            mFacebookButton.setText(formatWithLabel(R.string.poi_facebook, mPoiItem.getFacebookUrl()));
        }
        mFacebookButton.setVisibility(mPoiItem.isFacebookIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isSmsIsActive()) {
            mSmsButton.setOnClickListener(this);
            // formatNumber is used for display only; onClick uses the stored, unformatted number.
            mSmsButton.setText(formatWithLabel(R.string.poi_sms, PhoneNumberUtils.formatNumber(mPoiItem.getSmsPhone())));
        }
        mSmsButton.setVisibility(mPoiItem.isSmsIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isYoutubeIsActive()) {
            mYoutubeButton.setOnClickListener(this);
            mYoutubeButton.setText(formatWithLabel(R.string.poi_youtube, mPoiItem.getYoutubeUrl()));
        }
        mYoutubeButton.setVisibility(mPoiItem.isYoutubeIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isContactIsActive()) {
            mContactsButton.setOnClickListener(this);
            mContactsButton.setText(formatWithLabel(R.string.poi_contacts, mPoiItem.getEmail()));
        }
        mContactsButton.setVisibility(mPoiItem.isContactIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isCallIsActive()) {
            mCallButton.setOnClickListener(this);
            mCallButton.setText(formatWithLabel(R.string.poi_call, PhoneNumberUtils.formatNumber(mPoiItem.getCallPhone())));
        }
        mCallButton.setVisibility(mPoiItem.isCallIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isQrIsActive()) {
            // The QR button gets a listener but no value text.
            mQrCodeButton.setOnClickListener(this);
        }
        mQrCodeButton.setVisibility(mPoiItem.isQrIsActive() ? View.VISIBLE : View.GONE);

        Bundle arguments = getArguments();
        // Callers can open the QR dialog right away by setting ARG_SHOW_QR_CODE; it is read only
        // after the views are filled, and a dialog restored with a recreated screen stays alone.
        if (null != arguments && arguments.getBoolean(ARG_SHOW_QR_CODE, false)
                && getFragmentManager().findFragmentByTag("QrcodeDialog") == null) {
            showQrCode(poiItem);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.poi_details_menu, menu);
        // Casts the host to AppCompatActivity and uses the toolbar set in onCreateView to show the
        // up arrow and the home button.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_item_share:
                // The shared text is the name, a space and a map search address that ends in
                // latitude and longitude joined by a comma; for example, 48.1 and 11.5 end it with
                // "48.1,11.5".
                String geoLink = "https://www.google.com/maps/search/" + mPoiItem.getLatitude() + "," + mPoiItem.getLongitude();
                String sharedText = mPoiItem.getName() + " " + geoLink;
                ShareUtils.shareText(getActivity(), sharedText);
                return true;
            case R.id.open_on_map:
                // The current gadget arguments are wrapped in a GadgetParamBundle, PoiMapFragment
                // adds the coordinates, and a new activity is started that hosts PoiMapFragment by
                // its canonical class name.
                GadgetParamBundle paramBundle = new GadgetParamBundle(getArguments());
                Bundle bundle = PoiMapFragment.addLatLonParamsToBundle(paramBundle.getBundle(), mPoiItem.getLatitude(), mPoiItem.getLongitude());
                GadgetActivityNoActionBar.Companion.start(getActivity(), PoiMapFragment.class.getCanonicalName(), bundle);
                return true;
            // Home finishes the activity instead of navigating to a parent screen.
            case android.R.id.home: getActivity().finish(); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; SMS, call and contact values get their URI scheme
        // first, while the Facebook and YouTube URLs are opened as stored.
        if (null != mPoiItem) {
            FragmentActivity activity = getActivity();
            switch (v.getId()) {
                case R.id.sms:
                    launchActivityView(activity, checkAndAddProtocol(mPoiItem.getSmsPhone(), "sms"));
                    break;
                case R.id.call:
                    launchActivityView(activity, checkAndAddProtocol(mPoiItem.getCallPhone(), "tel"));
                    break;
                case R.id.facebook:
                    launchActivityView(activity, mPoiItem.getFacebookUrl());
                    break;
                case R.id.youtube:
                    launchActivityView(activity, mPoiItem.getYoutubeUrl());
                    break;
                case R.id.contacts:
                    launchActivityView(activity, checkAndAddProtocol(mPoiItem.getEmail(), "mailto"));
                    break;
                case R.id.qrcode:
                    showQrCode(mPoiItem);
                    break;
            }
        }
    }

    private void showQrCode(RealmPoiItem poiItem) {
        // The dialog gets the large QR image URL, or null when the item has no QR image.
        String imageUrl = poiItem.getQrImage() == null ? null : poiItem.getQrImage().getLarge();
        DialogFragment dialogFragment = QrcodeDialogFragment.newInstance(imageUrl);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where a plain commit would throw; initViews checks the "QrcodeDialog" tag to
        // avoid opening a second dialog.
        getFragmentManager()
                .beginTransaction()
                .add(dialogFragment, "QrcodeDialog")
                .commitAllowingStateLoss();
    }

    /**
     * Adds the scheme and a colon only when the value does not already start with the scheme:
     * "12345" with "tel" becomes "tel:12345", while "tel:12345" is returned unchanged.
     */
    private static String checkAndAddProtocol(String value, String protocol) {
        if (!value.startsWith(protocol)) {
            return protocol + ":" + value;
        }
        return value;
    }

    /**
     * Any exception, such as no app being able to handle the URI, is logged and not rethrown, so
     * the click simply does nothing.
     */
    private static void launchActivityView(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e("PoDetail", "Cant start view with url: " + url);
        }
    }

    /**
     * Builds a two-line button label: the localized label and a newline at 70% size in secondary
     * gray, followed by the value at normal size.
     */
    private CharSequence formatWithLabel(@StringRes int labelRes, String value) {
        Context context = getActivity();
        List<Span> spans = new ArrayList<>(2);
        String label = context.getString(labelRes);
        spans.add(new Span.Builder(label + "\n")
                .relativeSize(.7f)
                .foregroundColor(R.color.ams_secondary_gray)
                .build());
        spans.add(new Span.Builder(value).build());
        return Trestle.getFormattedText(context, spans);
    }
}
