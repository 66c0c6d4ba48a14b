/*
 * Sign-in form that builds a LoginModel from a login and a password and passes it, with the
 * remember-me choice, to the parent LoginFragment. The login mode (phone or email/name) depends on
 * which end-user registration fields exist, and a toggle appears only when both exist. In phone
 * mode, a phone code is prepended to the typed number. That code comes from the device's country
 * once the asynchronous country query loads, or from PhoneCodeChooserFragment's result. The
 * country listener attached in onCreateView is removed in onDestroy.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel;
import com.lannoren.appmakerstorenative.data.realm.Country;
import com.lannoren.appmakerstorenative.data.realm.EndUserField;
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus;
import com.lannoren.appmakerstorenative.utils.CustomAppVerifier;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.METMassValidator;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class LoginSignInFragment extends BaseAppFragment implements View.OnClickListener {

    /**
     * Argument keys under which newInstance stores the next fragment name and its arguments. This
     * class does not read them back.
     */
    public static final String BUNDLE = "bundle";
    public static final String FRAGMENT = "fragment";

    private MaterialEditText etLogin;
    private MaterialEditText etPassword;
    private CheckBox chbRememberMe;
    private Button btnLogin;
    private METMassValidator mFormValidator;
    private RealmResults<Country> mCountriesResults;
    /**
     * Null until a country matching the device is found or a code is picked in
     * PhoneCodeChooserFragment.
     */
    private String mCurrentPhoneCode;
    private TextView tvPhoneCode;
    private Button btnLoginType;
    private boolean mIsPhoneLogin;

    /**
     * Stores nextFragment and nextArguments in the arguments bundle. Either may be null.
     */
    public static LoginSignInFragment newInstance(String nextFragment, Bundle nextArguments) {
        Bundle args = new Bundle();
        args.putBundle(BUNDLE, nextArguments);
        args.putString(FRAGMENT, nextFragment);
        LoginSignInFragment fragment = new LoginSignInFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_sign_in, container, false);
        etLogin = (MaterialEditText) view.findViewById(R.id.editTextLogin);
        etPassword = (MaterialEditText) view.findViewById(R.id.editTextPassword);
        chbRememberMe = (CheckBox) view.findViewById(R.id.checkBox);
        btnLogin = (Button) view.findViewById(R.id.buttonLogin);
        btnLoginType = (Button) view.findViewById(R.id.btnLoginType);
        tvPhoneCode = (TextView) view.findViewById(R.id.tvPhoneCode);
        RealmAppStatus appStatus = RealmAppStatus.getInstance();
        // The request-registration button is revealed only when open registration is off and
        // protection is on.
        if (!appStatus.getCanRegister() && appStatus.isProtection()) {
            Button btnRequestRegistration = (Button) view.findViewById(R.id.btnRequestRegistration);
            btnRequestRegistration.setVisibility(View.VISIBLE);
            btnRequestRegistration.setOnClickListener(this);
        }

        View btnForgotPassword = view.findViewById(R.id.btnForgotPassword);

        btnForgotPassword.setOnClickListener(this);
        mFormValidator = new METMassValidator();
        // One EmptyValidator instance is shared by both fields, so each must be non-empty before
        // login proceeds.
        METMassValidator.EmptyValidator validator = new METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        mFormValidator.add(etLogin, validator);
        mFormValidator.add(etPassword, validator);
        btnLogin.setOnClickListener(this);
        btnLoginType.setOnClickListener(this);
        tvPhoneCode.setOnClickListener(this);
        initCountries();
        checkAvailableLoginTypes();
        // Remember-me is made visible only when isWeGou() is false. Otherwise it keeps its layout
        // visibility, and login still reads its checked state.
        if (!CustomAppVerifier.Companion.isWeGou()) {
            chbRememberMe.setVisibility(View.VISIBLE);
        }

        // Pressing the keyboard's Done action in the password field submits the same way as the
        // login button. Returning true consumes the action, and other actions fall through.
        etPassword.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    login();
                    return true;
            }
            return false;
        });
        return view;
    }

    private void checkAvailableLoginTypes() {
        boolean hasEmail = getRealm().where(EndUserField.class).equalTo("key", LoginSignUpFragment.Companion.getREG_FIELD_EMAIL()).count() > 0;
        boolean hasPhone = getRealm().where(EndUserField.class).equalTo("key", LoginSignUpFragment.Companion.getREG_FIELD_PHONE()).count() > 0;
        // Phone mode is preferred whenever a phone field exists. With both fields the form starts
        // in phone mode with the toggle visible; with only one, or none, the toggle is hidden and
        // the mode is fixed (phone if present, else text).
        mIsPhoneLogin = hasPhone;
        if (!hasEmail || !hasPhone) {
            btnLoginType.setVisibility(View.GONE);
        }
        initLoginType();
    }

    /**
     * Fires each time the async country results change, including the first load. Each run
     * re-derives the code from the device country and may replace a code chosen earlier.
     */
    private RealmChangeListener<RealmResults<Country>> mCountriesChangeListener = results -> {
        initCurrentPhoneCode();
    };

    private void initCurrentPhoneCode() {
        // With no device country ISO, nothing changes and the label keeps its current text.
        String isoCountryCode = PhoneCodeChooserFragment.getDeviceCountryIso(getActivity());
        if (!TextUtils.isEmpty(isoCountryCode)) {
            // iso2 is matched ignoring case, so an ISO value in either case finds the same
            // country.
            Country country = getRealm().where(Country.class).equalTo("iso2", isoCountryCode, Case.INSENSITIVE).findFirst();
            if (country != null) {
                mCurrentPhoneCode = country.getPhoneCode();
                if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                    tvPhoneCode.setText(mCurrentPhoneCode);
                }
            }
        }
    }

    private void initCountries() {
        // findAllAsync returns results that start empty, so the phone code can only be set from
        // the change listener once loading completes.
        mCountriesResults = getRealm().where(Country.class).findAllAsync();
        mCountriesResults.addChangeListener(mCountriesChangeListener);
    }

    private void showForgotPasswordDialog() {
        // This only works when the fragment is hosted inside LoginFragment; otherwise the click is
        // ignored.
        if (!(getParentFragment() instanceof LoginFragment)) {
            return;
        }

        ((LoginFragment) getParentFragment()).showForgotPasswordDialog();
    }

    private void login() {
        if (mFormValidator.validate()) {
            KeyboardUtil.hide(getView());
            // The phone code is prepended only in phone mode and only if one is known. For
            // example, a code of "+44" and typed "1234" give login "+441234". In email mode the
            // typed text is used as is.
            String phoneCode = "";
            if (mIsPhoneLogin && mCurrentPhoneCode != null)
                phoneCode += mCurrentPhoneCode;
            String login = phoneCode + etLogin.getText().toString();
            String password = etPassword.getText().toString();
            LoginModel loginModel = new LoginModel(login, password);
            // Without a LoginFragment parent the validated model is dropped and no login starts.
            if (getParentFragment() instanceof LoginFragment) {
                ((LoginFragment) getParentFragment()).loginStart(loginModel, chbRememberMe.isChecked());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonLogin:
                login();
                break;
            case R.id.btnForgotPassword:
                showForgotPasswordDialog();
                break;
            case R.id.btnRequestRegistration:
                requestAccessToApp();
                break;
            case R.id.btnLoginType:
                toggleLoginType();
                break;
            case R.id.tvPhoneCode:
                PhoneCodeChooserFragment.startInActivityForResult(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous phone code stays.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // phone code chosen in PhoneCodeChooserFragment
                case PhoneCodeChooserFragment.REQUEST_CODE:
                    // An empty or missing code resets the label to the generic code text.
                    // mCurrentPhoneCode then holds that empty or null value, so login adds nothing
                    // in front.
                    mCurrentPhoneCode = data.getStringExtra(PhoneCodeChooserFragment.ARG_PHONE_CODE);
                    if (!TextUtils.isEmpty(mCurrentPhoneCode))
                        tvPhoneCode.setText(mCurrentPhoneCode);
                    else
                        tvPhoneCode.setText(R.string.code);
                    break;
            }
        }
    }

    private void toggleLoginType() {
        mIsPhoneLogin = !mIsPhoneLogin;
        initLoginType();
    }

    private void initLoginType() {
        tvPhoneCode.setVisibility(mIsPhoneLogin ? View.VISIBLE : View.GONE);
        // The login text is cleared on every mode switch so that text typed for one mode is not
        // submitted in the other.
        etLogin.setText(null);
        // Phone mode gets a phone keypad; otherwise an email-address text keyboard is used.
        etLogin.setInputType(mIsPhoneLogin ?
                InputType.TYPE_CLASS_PHONE :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etLogin.setHint(mIsPhoneLogin ? R.string.phone : R.string.login);
        btnLoginType.setText(mIsPhoneLogin ? R.string.login_with_emal_name : R.string.login_with_phone_number);
    }

    private void requestAccessToApp() {
        // The request-access dialog is shown through this fragment's FragmentManager and tagged
        // with its class name.
        LoginRequestAccessFragment requestAccessFragment = new LoginRequestAccessFragment();
        requestAccessFragment.show(getFragmentManager(), LoginRequestAccessFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where onCreateView never ran, so initCountries never
        // created the results.
        if (mCountriesResults != null)
            mCountriesResults.removeChangeListener(mCountriesChangeListener);
        super.onDestroy();
    }
}
