/*
 * Asks the user for the SMS code that confirms their phone number. startInActivityForResult opens
 * it only when CustomAppVerifier.Companion.isWeGou() returns true; otherwise it shows an error
 * toast. A 60-second countdown starts when the view is built and keeps the resend button disabled.
 * Resend restarts the countdown and requests a new code. Continue checks the code length and sends
 * it with ConfirmUserSmsRequest; on success the activity finishes with RESULT_OK. The timer is
 * cancelled in onDestroy.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ThemedActivity;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ConfirmUserSmsRequest;
import com.lannoren.appmakerstorenative.data.network.request.GetNewSmsCodeRequest;
import com.lannoren.appmakerstorenative.utils.CustomAppVerifier;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.METMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.ThemedEditText;

public class PhoneConfirmFragment extends BaseAppFragment implements View.OnClickListener {

    /**
     * The caller uses this value to match the confirmation result in its onActivityResult.
     */
    public static final int REQUEST_CODE = 52;

    private TextView tvCountDown;
    private Button btnSendCode;
    private ThemedEditText etCode;
    /**
     * The running countdown; it is kept here only so onDestroy can cancel it.
     */
    private CountDownTimer mTimer;

    public static PhoneConfirmFragment newInstance() {
        Bundle args = new Bundle();
        PhoneConfirmFragment fragment = new PhoneConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void startInActivityForResult(Fragment fragment) {
        if (CustomAppVerifier.Companion.isWeGou()) {
            Context context = fragment.getActivity();
            Intent startIntent = ThemedActivity.Companion.getStartIntent(context, PhoneConfirmFragment.class.getName(), Bundle.EMPTY);
            fragment.startActivityForResult(startIntent, REQUEST_CODE);
        } else {
            Toaster.showError(fragment.getActivity(), R.string.error_phone_confirmation_is_not_available);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_confirm, container, false);
        tvCountDown = (TextView) view.findViewById(R.id.tvCountDown);
        btnSendCode = (Button) view.findViewById(R.id.btnSendCode);
        view.findViewById(R.id.btnContinue).setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        etCode = (ThemedEditText) view.findViewById(R.id.etCode);
        // Reuses CODE_LENGTH (4) from RestorePasswordByPhoneFragment. The validator rejects
        // shorter input and the filter below stops longer input, so only exactly 4 characters
        // pass.
        etCode.addValidator(new METMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, RestorePasswordByPhoneFragment.CODE_LENGTH), RestorePasswordByPhoneFragment.CODE_LENGTH));
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RestorePasswordByPhoneFragment.CODE_LENGTH)});
        // Starts the countdown as soon as the screen appears, so resend is locked for the first 60
        // seconds.
        runTimer();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getString(R.string.confirm_phone_number));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue: {
                // Nothing is sent until the code passes the length validator.
                if (etCode.validate()) {
                    confirmUser();
                }
                break;
            }
            case R.id.btnSendCode: {
                sendSmsCode();
                break;
            }
        }
    }

    private void sendSmsCode() {
        // The countdown starts before the request, so the button stays disabled for 60 seconds
        // even if the request fails.
        runTimer();
        GetNewSmsCodeRequest request = new GetNewSmsCodeRequest();
        getSpiceManager().execute(request, new BaseErrorRequestListener<Void>(getActivity()) {
            @Override
            public void onRequestSuccess(Void result) {

            }
        });
    }

    private void confirmUser() {
        String code = etCode.getText().toString();
        ConfirmUserSmsRequest request = new ConfirmUserSmsRequest(code);
        getSpiceManager().execute(request, new BaseErrorRequestListener<Void>(getActivity()) {
            @Override
            public void onRequestSuccess(Void result) {
                KeyboardUtil.hide(getView());
                // RESULT_OK with no data; the caller only learns that confirmation succeeded.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * Disables resend and shows the countdown for 60 seconds, ticking every second. The button is
     * enabled again only in onFinish, so a new timer is started only after the previous one has
     * finished.
     */
    private void runTimer() {
        btnSendCode.setEnabled(false);
        tvCountDown.setVisibility(View.VISIBLE);
        setCountDownText(60);
        mTimer = new CountDownTimer(60_000, 1_000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates; for example, 59,400 ms left shows 59.
                int seconds = (int) (millisUntilFinished / 1000);
                setCountDownText(seconds);
            }

            @Override
            public void onFinish() {
                // The timer can outlive the fragment's attachment; this check skips UI updates
                // once it is detached.
                if (isAdded()) {
                    btnSendCode.setEnabled(true);
                    tvCountDown.setVisibility(View.GONE);
                }
            }
        };
        mTimer.start();
    }

    private void setCountDownText(int seconds) {
        // getString needs an attached fragment, so ticks after detaching are ignored.
        if (isAdded()) {
            tvCountDown.setText(getString(R.string.it_takes_some_time_to_deliver_a_message, seconds));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
