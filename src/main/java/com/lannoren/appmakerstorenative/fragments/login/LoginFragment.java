/*
 * Login screen for end users. It offers a two-part radio choice between a sign-in child fragment
 * and a sign-up child fragment, plus a Facebook button. Facebook tokens, and phone plus password
 * returned from a restore-by-phone screen, all go through loginStart. loginStart sends an
 * EndUserLoginRequest whose LoginUserRequestListener branches on the reply. A 422 with a token
 * leads to SMS phone confirmation, and a 400 on a social login can switch to sign-up when
 * registration is allowed. Success stores the token and calls login(). mSocialModel is shared
 * between loginStart, the listener and openSignUpFragment, so that sign-up receives the social
 * data of the last attempt.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.RequestListener;
import com.lannoren.appmakerstorenative.data.network.request.AppCredentialsRequest;
import com.lannoren.appmakerstorenative.data.network.request.CountriesListRequest;
import com.lannoren.appmakerstorenative.data.network.request.EndUserLoginRequest;
import com.lannoren.appmakerstorenative.data.realm.Country;
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.managers.FacebookManager;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.AppThemeUtils;
import com.lannoren.appmakerstorenative.utils.CustomAppVerifier;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.ActionBarUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

public class LoginFragment extends BaseAppFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * FRAGMENT holds the class name of the fragment to open after login, BUNDLE holds its
     * arguments, and LOGIN is the tag for the email restore dialog.
     */
    public static final String FRAGMENT = "fragment";
    public static final String BUNDLE = "bundle";
    public static final String LOGIN = "login";

    private RadioGroup rgCustomerType;
    private Button btnFBLogin;
    private FacebookManager mFacebookManager;
    /**
     * Social model of the most recent login attempt, or null for a password login; loginStart
     * overwrites it on every attempt.
     */
    private SocialModel mSocialModel;

    /**
     * The fragment name may be null; login() then opens nothing and only notifies a LoginListener
     * activity.
     */
    public static LoginFragment newInstance(String fragment, Bundle bundle) {
        Bundle args = new Bundle();
        args.putBundle(BUNDLE, bundle);
        args.putString(FRAGMENT, fragment);
        LoginFragment fragmentObj = new LoginFragment();
        fragmentObj.setArguments(args);
        return fragmentObj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is created before any view exists, so onActivityResult and
        // checkFBContainerVisibility can use it.
        mFacebookManager = new FacebookManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login,
                container, false);

        ActionBarUtils.show(getActivity(), false);

        btnFBLogin = (Button) view.findViewById(R.id.facebook_button);
        btnFBLogin.setOnClickListener(this);

        rgCustomerType = (RadioGroup) view.findViewById(R.id.rgCustomerType);
        rgCustomerType.setOnCheckedChangeListener(this);
        RadioButton rbReturningCustomer = (RadioButton) view.findViewById(R.id.rbReturningCustomer);
        RadioButton rbNewCustomer = (RadioButton) view.findViewById(R.id.rbNewCustomer);

        initRadioButton(rbNewCustomer, true);
        initRadioButton(rbReturningCustomer, false);

        // setChecked fires onCheckedChanged, which opens the sign-in child. On recreation the
        // restored checked state and child fragment are kept, and no second child is added.
        if (savedInstanceState == null) {
            rbReturningCustomer.setChecked(true);
        }

        RealmAppStatus realmAppStatus = RealmAppStatus.getInstance();
        // When the choice is hidden, checkFBContainerVisibility is skipped, so this method never
        // makes the Facebook button visible.
        if (!realmAppStatus.getCanRegister() && realmAppStatus.isProtection()) {
            rgCustomerType.setVisibility(View.GONE);
        } else {
            checkFBContainerVisibility();
        }

        fetchCountries();

        return view;
    }

    private void fetchCountries() {
        getSpiceManager().execute(new CountriesListRequest(), new RequestListener<Country.CountryList>() {
            @Override public void onRequestFailure(Throwable spiceException) {
            }

            @Override public void onRequestSuccess(Country.CountryList countries) {
            }
        });
    }

    public void showForgotPasswordDialog() {
        // Restoring by phone needs both the status flag and the isWeGou check. Its OK result
        // reaches onActivityResult, which logs in with the returned phone and password. Otherwise
        // the email restore dialog is shown.
        if (RealmAppStatus.getInstance().isRenewPasswordBySms() && CustomAppVerifier.Companion.isWeGou()) {
            // 51: request code for restoring the password by phone
            RestorePasswordByPhoneFragment.startInActivityForResult(LoginFragment.this, RestorePasswordByPhoneFragment.REQUEST_CODE);
        } else {
            RestorePasswordByEmailFragment.newInstance().show(getFragmentManager(), LoginFragment.LOGIN);
        }
    }

    private void initRadioButton(RadioButton radioButton, boolean isNewCustomer) {
        AppContentSettings contentSettings = AppContentSettings.getInstance();

        float cornerRadius = getResources().getDimension(R.dimen.rounded_button_corner);
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. The new-customer button is therefore rounded on the left and the returning
        // button on the right, and the two form one pill-shaped control.
        float[] cornerRadii = isNewCustomer
                ? new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}
                : new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
        RoundRectShape roundRectShape = new RoundRectShape(cornerRadii, null, null);

        // MainActivity hosts use the main background colours; any other host uses the plain
        // background colours.
        boolean isMainActivity = getActivity() instanceof MainActivity;
        int mainBackgroundColor = isMainActivity
                ? contentSettings.getMainBackgroundColor()
                : contentSettings.getBackgroundColor();
        int secondaryBackgroundColor = isMainActivity
                ? contentSettings.getSecondaryMainBackgroundColor()
                : contentSettings.getSecondaryBackgroundColor();

        ShapeDrawable background = new ShapeDrawable(roundRectShape);
        background.getPaint().setColor(secondaryBackgroundColor);
        ShapeDrawable foreground = new ShapeDrawable(roundRectShape);
        foreground.getPaint().setColor(mainBackgroundColor);
        ShapeDrawable foregroundSelected = new ShapeDrawable(roundRectShape);
        foregroundSelected.getPaint().setColor(secondaryBackgroundColor);

        int borderWidth = getResources().getDimensionPixelSize(R.dimen.one_dp);
        // Each state stacks a full secondary-colour shape under a copy inset by one dp. In the
        // normal state the inset copy is main-coloured, leaving a 1dp secondary border. In the
        // selected state both layers are secondary, so the button looks filled.
        Drawable normalDrawable = new LayerDrawable(new Drawable[] {background, new InsetDrawable(foreground, borderWidth)});
        Drawable selectedDrawable = new LayerDrawable(new Drawable[] {background, new InsetDrawable(foregroundSelected, borderWidth)});

        // StateListDrawable picks the first entry that matches, so the empty default state set
        // must be added last or it would match every state.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
        stateDrawable.addState(new int[]{}, normalDrawable);

        radioButton.setBackground(stateDrawable);

        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.default_margin_small);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.default_margin_medium);
        radioButton.setPadding(paddingLeftRight, paddingTopBottom,  paddingLeftRight, paddingTopBottom);
        radioButton.setTextColor(AppThemeUtils.INSTANCE.getInverseTextColor(isMainActivity));
    }

    private void checkFBContainerVisibility() {
        // If no app id is known yet, app credentials are fetched, the manager is re-initialised,
        // and the id is checked again before the button is shown.
        if (mFacebookManager.hasActiveAppId()) {
            btnFBLogin.setVisibility(View.VISIBLE);
        } else {
            getSpiceManager().execute(new AppCredentialsRequest(), new RequestListener<AppCredentials>() {

                @Override
                public void onRequestSuccess(AppCredentials credentials) {
                    // The reply can arrive after the fragment is detached; nothing is touched in
                    // that case.
                    if (btnFBLogin == null || !isAdded()) {
                        return;
                    }
                    mFacebookManager.init();
                    if (mFacebookManager.hasActiveAppId()) {
                        btnFBLogin.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRequestFailure(Throwable spiceException) {
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is offered to the Facebook manager first, whatever its request code.
        if (mFacebookManager != null) {
            mFacebookManager.deliverActivityResult(requestCode, resultCode, data);
        }

        // Only OK results are acted on. The restore-by-phone case reads its extras from data and
        // logs in with rememberUser set to true.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // phone confirmed
                case PhoneConfirmFragment.REQUEST_CODE:
                    login();
                    break;
                // password restored by phone
                case RestorePasswordByPhoneFragment.REQUEST_CODE:
                    String phone = data.getStringExtra(RestorePasswordByPhoneFragment.EXTRA_PHONE);
                    String password = data.getStringExtra(RestorePasswordByPhoneFragment.EXTRA_PASSWORD);
                    LoginModel loginModel = new LoginModel(phone, password);
                    loginStart(loginModel, true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.facebook_button) {
            loginWithFacebook();
        }
    }

    private void loginWithFacebook() {
        // If a token already exists, login starts at once. Otherwise a tracker waits for the first
        // non-null token and then stops, so one token change leads to one login.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            loginWithFacebook(accessToken);
        } else {
            mFacebookManager.startTracking(this, new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    if (currentAccessToken != null) {
                        loginWithFacebook(currentAccessToken);
                        stopTracking();
                    }
                }
            });
        }
    }

    private void loginWithFacebook(AccessToken accessToken) {
        Log.d(FacebookManager.LOG_TAG, "onCurrentAccessTokenChanged");

        // Provider, Facebook user id and token string form the social model sent with the login
        // request.
        mSocialModel = new SocialModel(FacebookManager.PROVIDER, accessToken.getUserId(), accessToken.getToken());
        LoginModel loginModel = new LoginModel(mSocialModel);

        loginStart(loginModel, true);
    }

    public void loginStart(LoginModel loginModel, boolean rememberUser) {
        // A detached fragment sends nothing. rememberUser later decides whether the token is saved
        // with saveUserToken or only set with setStaticToken.
        if (getActivity() == null) {
            return;
        }

        // Only this login's social model counts: a password login after a Facebook try is told
        // of a wrong password, not sent to sign-up.
        mSocialModel = loginModel.getSocialModel();
        startProgress();
        EndUserLoginRequest request = new EndUserLoginRequest(getActivity(), loginModel);
        getSpiceManager().execute(request, new LoginUserRequestListener(getActivity(), rememberUser));
    }

    /**
     * Checking new customer opens sign-up with the current mSocialModel, and checking returning
     * customer opens sign-in. Both pass the same target name and bundle from the arguments.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        String fragmentName = getArguments().getString(FRAGMENT);
        Bundle fragmentBundle = getArguments().getBundle(BUNDLE);

        Fragment fragment = null;
        if (checkedId == R.id.rbNewCustomer) {
            openSignUpFragment();
        } else if (checkedId == R.id.rbReturningCustomer) {
            fragment = LoginSignInFragment.newInstance(fragmentName, fragmentBundle);
        }

        if (fragment != null) {
            openChildFragment(fragment);
        }
    }

    private void openSignUpFragment() {
        String fragmentName = getArguments().getString(FRAGMENT);
        Bundle fragmentBundle = getArguments().getBundle(BUNDLE);

        openChildFragment(LoginSignUpFragment.Companion.newInstance(fragmentName, fragmentBundle, mSocialModel));
    }


    private void openChildFragment(Fragment fragment) {
        // replace keeps a single child in flContainer, so switching between sign-in and sign-up
        // drops the previous child.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flContainer, fragment).commit();
    }

    /**
     * Opening the target fragment in the activity's container and notifying a LoginListener
     * activity are independent steps; either one may not happen.
     */
    private void login() {
        FragmentActivity activity = getActivity();
        Bundle bundle = getArguments().getBundle(LoginFragment.BUNDLE);
        String fragmentName = getArguments().getString(LoginFragment.FRAGMENT);

        if (fragmentName != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, Fragment.instantiate(activity, fragmentName, bundle)).commit();
        }

        if (activity instanceof LoginListener) {
            ((LoginListener)activity).onLoginSuccess();
        }
    }

    private class LoginUserRequestListener extends BaseErrorRequestListener<RealmUser> {

        /**
         * HTTP status the failure handler treats as failed credentials.
         */
        private static final int CODE_RESPONSE_BAD_REQUEST = 400;

        private boolean mRememberUser;

        LoginUserRequestListener(Activity activity, boolean rememberUser) {
            super(activity);
            mRememberUser = rememberUser;
        }

        @Override
        public void onRequestFinished(boolean isSuccess) {
            // Progress is stopped both here and in onRequestFailure.
            stopProgress(false);
        }

        @Override
        public void onRequestFailure(int code, ErrorResponse response) {
            stopProgress(false);
            // The steps below use views and fragment managers, so nothing runs once the fragment
            // is detached.
            if (!isAdded()) {
                return;
            }
            // 422 with a token: the phone number has to be confirmed by SMS
            if (code == 422 && !TextUtils.isEmpty(response.token)) {
                // The token is stored before PhoneConfirmFragment starts. Its OK result reaches
                // onActivityResult, which calls login() without sending another login request.
                UserToken.saveUserToken(response.token);
                PhoneConfirmFragment.startInActivityForResult(LoginFragment.this);
            } else if (CODE_RESPONSE_BAD_REQUEST == code) {
                // A 400 on a social login when registration is allowed leads to sign-up. If new
                // customer is already checked, calling check again would not fire
                // onCheckedChanged, so sign-up is opened directly; otherwise checking it fires
                // onCheckedChanged, which opens sign-up. A password login leaves mSocialModel null
                // and gets the incorrect-password toast.
                if (mSocialModel != null && RealmAppStatus.getInstance().getCanRegister()) {
                    if (rgCustomerType.getCheckedRadioButtonId() == R.id.rbNewCustomer) {
                        openSignUpFragment();
                    } else {
                        rgCustomerType.check(R.id.rbNewCustomer);
                    }
                } else {
                    Toaster.showShort(getActivity(), R.string.login_password_is_incorrect);
                }
            } else {
                super.onRequestFailure(code, response);
            }
        }

        @Override
        public void onRequestSuccess(RealmUser realmUser) {
            // The token is stored before the isAdded check, so it is kept even when the fragment
            // has been detached meanwhile.
            super.onRequestSuccess(realmUser);

            String token = realmUser.getToken();
            if (mRememberUser) {
                UserToken.saveUserToken(token);
            } else {
                UserToken.setStaticToken(token);
            }
            if (!isAdded()) {
                return;
            }
            login();
        }
    }

    /**
     * An activity implementing this is notified at the end of login(), which checks for it with
     * instanceof.
     */
    public interface LoginListener {

        void onLoginSuccess();
    }

}
