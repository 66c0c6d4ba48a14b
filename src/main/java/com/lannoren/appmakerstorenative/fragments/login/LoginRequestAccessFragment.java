/*
 * Dialog that lets a visitor request registration access by entering an email and solving a
 * captcha. A captcha is fetched when the view is created and again whenever the refresh button is
 * pressed, and the latest one is kept in mCurrentCaptcha. Continue validates both fields and sends
 * the email, the typed answer and that captcha's key. The continue button stays disabled until the
 * request finishes. On success the dialog closes and a toast confirms.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.Captcha;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.CaptchaRequest;
import com.lannoren.appmakerstorenative.data.network.request.RequestAccessToAppRequest;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.METMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.ThemedEditText;

public class LoginRequestAccessFragment extends BaseDialogFragment implements View.OnClickListener {

    private ThemedEditText editTextEmail;
    private ThemedEditText editTextCaptcha;
    private Button buttonContinue;
    private ImageButton btnUpdateCaptcha;
    private ImageView ivCaptcha;
    private Button buttonCancel;

    /**
     * Null until the first captcha response arrives. Each refresh replaces it, so the key sent
     * always belongs to the most recently loaded image.
     */
    private Captcha mCurrentCaptcha;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_request_access, container, false);
        getDialog().setTitle(getString(R.string.request_registration));
        editTextEmail = (ThemedEditText) view.findViewById(R.id.etEmail);
        editTextCaptcha = (ThemedEditText) view.findViewById(R.id.edit_text_captcha);
        ivCaptcha = (ImageView) view.findViewById(R.id.ivCaptcha);
        buttonCancel = (Button) view.findViewById(R.id.btnCancel);
        buttonContinue = (Button) view.findViewById(R.id.button_continue);
        btnUpdateCaptcha = (ImageButton) view.findViewById(R.id.btnUpdateCaptcha);
        buttonCancel.setOnClickListener(this);
        buttonContinue.setOnClickListener(this);
        btnUpdateCaptcha.setOnClickListener(this);
        // Loading starts as soon as the view exists, so a captcha is usually present by the time
        // the user presses continue.
        updateCaptchaImage();
        return view;
    }

    private void updateCaptchaImage() {
        getSpiceManager().execute(new CaptchaRequest(getActivity()), new ErrorRequestListener<Captcha>() {
            @Override
            public void onRequestSuccess(Captcha captcha) {
                // The response can arrive after the dialog has been detached, when getActivity()
                // would be null and the image view gone.
                if (!isAdded())
                    return;

                mCurrentCaptcha = captcha;
                // A progress drawable fills the image view until the captcha URL loads.
                Glider.showWithPlaceholder(getActivity(), captcha.captchaUrl, ivCaptcha, android.R.drawable.progress_indeterminate_horizontal);
            }

            // Failures leave any previous captcha and image in place, and the user can press
            // refresh to try again.
            @Override
            public void onRequestFailure(int errorCode, ErrorResponse error) {

            }

            @Override
            public void onNoNetwork() {

            }
        });
    }

    private void requestRegistration() {
        // Disabling continue blocks duplicate submissions while the request is in flight. Cancel
        // and refresh stay usable.
        setButtonsEnabled(false);
        KeyboardUtil.hide(editTextCaptcha);
        String email = editTextEmail.getText().toString();
        String captcha = editTextCaptcha.getText().toString();
        // validateAndSend only calls this when mCurrentCaptcha is non-null, so captchaKey is
        // available here.
        RequestAccessModel requestAccess = new RequestAccessModel(email, captcha, mCurrentCaptcha.captchaKey);
        getSpiceManager().execute(new RequestAccessToAppRequest(requestAccess),
                new BaseErrorRequestListener<ErrorResponse>(getActivity()) {
                    @Override
                    public void onRequestFinished(boolean isSuccess) {
                        // onRequestFinished runs for both success and failure, so the button is
                        // re-enabled either way.
                        super.onRequestFinished(isSuccess);
                        setButtonsEnabled(true);
                    }

                    @Override
                    public void onRequestSuccess(ErrorResponse errorResponse) {
                        super.onRequestSuccess(errorResponse);
                        // Guards dismiss() and getActivity() against a response that arrives after
                        // the dialog was removed.
                        if (!isAdded())
                            return;

                        dismiss();
                        Toaster.showLong(getActivity(), R.string.permissions_request_success);
                    }
                });
    }

    private void setButtonsEnabled(boolean enabled) {
        buttonContinue.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Cancel only closes the dialog. No request is cancelled.
                getDialog().dismiss();
                break;
            case R.id.btnUpdateCaptcha:
                updateCaptchaImage();
                break;
            case R.id.button_continue:
                validateAndSend();
                break;
        }
    }

    private void validateAndSend() {
        // A fresh validator is built on each press: both fields must be non-empty, and the email
        // must also pass the email format rule.
        METMassValidator validator = new METMassValidator();

        validator.add(editTextEmail, new METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
        validator.add(editTextCaptcha, new METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));

        validator.add(editTextEmail, new METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));

        // Nothing is sent if validation fails or if no captcha has loaded yet. In the second case
        // the click silently does nothing.
        if (validator.validate() && null != mCurrentCaptcha) {
            requestRegistration();
        }
    }
}
