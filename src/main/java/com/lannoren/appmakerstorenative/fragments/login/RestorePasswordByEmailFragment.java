/*
 * Dialog that starts a password reset by e-mail. Continue checks that the address is non-empty and
 * well formed, then sends ForgotPasswordRequest with type 0. On success it closes itself and shows
 * an alert saying the reset instructions were e-mailed. Cancel just dismisses the dialog.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ForgotPasswordRequest;
import com.lannoren.appmakerstorenative.utils.METMassValidator;
import com.lannoren.appmakerstorenative.view.ThemedEditText;

public class RestorePasswordByEmailFragment extends BaseDialogFragment {

    private ThemedEditText etEmail;

    public static RestorePasswordByEmailFragment newInstance() {

        Bundle args = new Bundle();

        RestorePasswordByEmailFragment fragment = new RestorePasswordByEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the dialog style must be chosen before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_forgot, container, false);
        // getDialog() is already available in onCreateView when the fragment is shown as a dialog,
        // so the title can be set here.
        getDialog().setTitle(getString(R.string.password_reset));

        etEmail = (ThemedEditText) v.findViewById(R.id.etEmail);
        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Button btnContinue = (Button) v.findViewById(R.id.button_continue);

        btnCancel.setOnClickListener(view -> RestorePasswordByEmailFragment.this.getDialog().dismiss());

        btnContinue.setOnClickListener(view -> {
            // Both checks run on the same field: the empty check catches blank input and the
            // e-mail check catches malformed input.
            METMassValidator validator = new METMassValidator();
            validator.add(etEmail, new METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
            validator.add(etEmail, new METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));
            if (validator.validate()) {
                restorePassword();
            }
        });

        return v;
    }

    private void restorePassword() {
        // reset type 0: by e-mail
        ForgotPasswordRequest request = new ForgotPasswordRequest(0, etEmail.getText().toString());
        getSpiceManager().execute(request, new BaseErrorRequestListener<Void>(getActivity()) {
            @Override
            public void onRequestSuccess(Void result) {
                // The response can arrive after the dialog was closed; the check avoids touching a
                // fragment that is no longer attached.
                if (isAdded()) {
                    getDialog().dismiss();
                    showSuccessDialog();
                }
            }
        });
    }


    /**
     * Builds a new alert on the activity, so it stays visible after this dialog is dismissed.
     */
    public void showSuccessDialog() {

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.password_reset))
                .setMessage(getString(R.string.instructions_to_reset_your_password_have_been_emailed_to_you_please_check_your_email))
                .setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }


}
