/*
 * Resets a forgotten password by phone in two stages on one screen. First, the user enters a
 * number that is prefixed with a country phone code. The code is prefilled from the device's
 * country and can be changed through PhoneCodeChooserFragment. Sending it as ForgotPasswordRequest
 * type 1 reveals the SMS code and password fields, starts a 60-second resend countdown and sets
 * mCodeIsSent. From then on Continue sends ResetPasswordRequest instead of requesting a code. On
 * success the activity finishes with RESULT_OK, carrying the new password and full phone in
 * EXTRA_PASSWORD and EXTRA_PHONE.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ThemedActivity;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ForgotPasswordRequest;
import com.lannoren.appmakerstorenative.data.network.request.ResetPasswordRequest;
import com.lannoren.appmakerstorenative.data.realm.Country;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.METMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.realm.Case;

public class RestorePasswordByPhoneFragment extends BaseAppFragment implements View.OnClickListener {

    public static final int REQUEST_CODE = 51;
    /**
     * Length of the SMS code; PhoneConfirmFragment also uses it.
     */
    public static final int CODE_LENGTH = 4;
    /**
     * Result extra holding the new password, so the caller receives it without asking the user
     * again.
     */
    public static final String EXTRA_PASSWORD = "extra_password";
    /**
     * Result extra holding the full phone number, with the country code prefix, as sent to the
     * server.
     */
    public static final String EXTRA_PHONE = "extra_phone";

    private TextView tvPhoneCode;
    private TextView tvCountDown;
    private MaterialEditText etPhone;
    private Button btnSendCode;
    private LinearLayout llSendAgain;
    private MaterialEditText etCode;
    private MaterialEditText etConfirmPassword;
    private MaterialEditText etPassword;
    private CountDownTimer mTimer;
    /**
     * False until a code request succeeds, then stays true. It decides what Continue does in
     * processContinueButton.
     */
    private boolean mCodeIsSent;
    /**
     * Null until initCountries finds the device's country or the chooser returns a code.
     * getFullPhone skips it when null.
     */
    private String mCurrentPhoneCode;

    public static RestorePasswordByPhoneFragment newInstance() {
        Bundle args = new Bundle();
        RestorePasswordByPhoneFragment fragment = new RestorePasswordByPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller picks the request code, so it must match it itself in onActivityResult.
     */
    public static void startInActivityForResult(Fragment fragment, int requestCode) {
        Context context = fragment.getActivity();
        Intent startIntent = ThemedActivity.Companion.getStartIntent(context, RestorePasswordByPhoneFragment.class.getName(), Bundle.EMPTY);
        fragment.startActivityForResult(startIntent, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_forgot_with_phone, container, false);
        tvPhoneCode = (TextView) view.findViewById(R.id.tvPhoneCode);
        tvCountDown = (TextView) view.findViewById(R.id.tvCountDown);
        etPhone = (MaterialEditText) view.findViewById(R.id.etPhone);
        etCode = (MaterialEditText) view.findViewById(R.id.etCode);
        etPassword = (MaterialEditText) view.findViewById(R.id.etPassword);
        etConfirmPassword = (MaterialEditText) view.findViewById(R.id.etConfirmPassword);
        btnSendCode = (Button) view.findViewById(R.id.btnSendCode);
        llSendAgain = (LinearLayout) view.findViewById(R.id.llSendAgain);

        btnSendCode.setOnClickListener(this);
        tvPhoneCode.setOnClickListener(this);
        view.findViewById(R.id.btnContinue).setOnClickListener(this);

        // One validator instance is shared by the phone and password fields. The confirm field has
        // no validator and is only compared with the password.
        METMassValidator.EmptyValidator emptyValidator = new METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        etPhone.addValidator(emptyValidator);
        etPassword.addValidator(emptyValidator);
        etCode.addValidator(new METMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, CODE_LENGTH), CODE_LENGTH));
        // With the length validator above, only exactly CODE_LENGTH (4) characters are accepted.
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});

        // Fills the phone code label from the device's country; it must run after tvPhoneCode is
        // bound above.
        initCountries();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue: {
                processContinueButton();
                break;
            }
            case R.id.tvPhoneCode: {
                PhoneCodeChooserFragment.startInActivityForResult(RestorePasswordByPhoneFragment.this);
                break;
            }
            case R.id.btnSendCode: {
                validatePhoneAndRequestCode();
                break;
            }
        }
    }


    private void validatePhoneAndRequestCode() {
        if (etPhone.validate()) {
            requestConfirmationCode();
        }
    }

    private void processContinueButton() {
        // Before the first successful code request, Continue behaves like the send button.
        if (mCodeIsSent) {
            // Match is checked before validation, so two empty fields pass here and are then
            // rejected by the password's empty validator.
            if (etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                if (etCode.validate() && etPassword.validate()) {
                    resetPassword();
                }
            } else {
                Toaster.showError(getActivity(), R.string.passwords_do_not_match);
            }
        } else {
            validatePhoneAndRequestCode();
        }
    }

    private void resetPassword() {
        String password = etPassword.getText().toString();
        String code = etCode.getText().toString();
        // Uses the same prefix and number as the code request, provided neither changed in
        // between.
        String phone = getFullPhone();
        ResetPasswordRequest request = new ResetPasswordRequest(password, code, phone);
        getSpiceManager().execute(request, new BaseErrorRequestListener<Void>(getActivity()) {
            @Override
            public void onRequestSuccess(Void result) {
                KeyboardUtil.hide(getView());
                Intent data = new Intent();
                // The password is captured from the field before the request, so later edits don't
                // change what is returned.
                data.putExtra(EXTRA_PASSWORD, password);
                data.putExtra(EXTRA_PHONE, phone);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhoneCodeChooserFragment.REQUEST_CODE) {
                // A chooser returning an empty code stores "" and puts the label back to the
                // generic code text. getFullPhone then adds no prefix.
                mCurrentPhoneCode = data.getStringExtra(PhoneCodeChooserFragment.ARG_PHONE_CODE);
                if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                    tvPhoneCode.setText(mCurrentPhoneCode);
                } else {
                    tvPhoneCode.setText(R.string.code);
                }
            }
        }

    }

    private void initCountries() {
        String deviceCountryIso = PhoneCodeChooserFragment.getDeviceCountryIso(getActivity());
        if (!TextUtils.isEmpty(deviceCountryIso)) {
            // Finds the country whose iso2 equals the device ISO, ignoring case; for example "us"
            // matches "US". If none matches, the label keeps its layout text.
            Country country = getRealm().where(Country.class).equalTo("iso2", deviceCountryIso, Case.INSENSITIVE).findFirst();
            if (country != null) {
                mCurrentPhoneCode = country.getPhoneCode();
                if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                    tvPhoneCode.setText(mCurrentPhoneCode);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getString(R.string.password_reset));
    }

    /**
     * Joins the phone code and the typed number with no separator; for example "+44" and "123"
     * give "+44123". With no code chosen, only the typed number is used.
     */
    private String getFullPhone() {
        String fullPhone = "";
        if (mCurrentPhoneCode != null) {
            fullPhone += mCurrentPhoneCode;
        }
        fullPhone += etPhone.getText().toString();
        return fullPhone;
    }

    private void requestConfirmationCode() {
        String fullPhone = getFullPhone();
        // reset type 1: by phone
        ForgotPasswordRequest request = new ForgotPasswordRequest(1, fullPhone);
        getSpiceManager().execute(request, new BaseErrorRequestListener<Void>(getActivity()) {
            @Override
            public void onRequestSuccess(Void result) {
                processSuccessCodeRetrieval();
            }
        });
    }

    private void processSuccessCodeRetrieval() {
        // Switches Continue to the reset stage and shows the fields the reset needs. Calling it
        // again keeps them visible and restarts the countdown.
        mCodeIsSent = true;
        llSendAgain.setVisibility(View.VISIBLE);
        etCode.setVisibility(View.VISIBLE);
        etPassword.setVisibility(View.VISIBLE);
        etConfirmPassword.setVisibility(View.VISIBLE);
        runTimer();
    }

    /**
     * Locks the send button for 60 seconds, updating the text every second. onFinish re-enables it
     * and hides the countdown only while the fragment is attached.
     */
    private void runTimer() {
        btnSendCode.setEnabled(false);
        tvCountDown.setVisibility(View.VISIBLE);
        setCountDownText(60);
        mTimer = new CountDownTimer(60_000, 1_000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates; 59,400 ms left displays as 59.
                int seconds = (int) (millisUntilFinished / 1000);
                setCountDownText(seconds);
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    btnSendCode.setEnabled(true);
                    tvCountDown.setVisibility(View.GONE);
                }
            }
        };
        mTimer.start();
    }


    private void setCountDownText(int seconds) {
        // Timer ticks can arrive after detaching, when getString would fail, so they are skipped.
        if (isAdded()) {
            tvCountDown.setText(getString(R.string.it_takes_some_time_to_deliver_a_message, seconds));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested, since the timer is only created after a successful
        // request.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
