/*
 * Dialog that changes the signed-in user's password. onCreateView builds the three password fields
 * and registers their validation rules. A press on the change button first runs all the rules,
 * then checks that the new and confirm values are equal, and only then sends the request. The
 * request body nests the current and new passwords under "password" and runs through the spice
 * manager. On success a toast is shown and the dialog closes; a 403 reply shows an
 * invalid-password toast, and other failures go to the base listener's default handling.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.METMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

public class LoginChangePassword extends BaseDialogFragment implements View.OnClickListener {

    /**
     * HTTP status that changePassword's failure handler treats as a rejected current password.
     */
    public static final int CODE_RESPONSE_FORBIDDEN = 403;

    private METMassValidator mValidator;
    private MaterialEditText etCurrentPassword;
    private MaterialEditText etNewPassword;
    private MaterialEditText etConfirmNewPassword;

    /**
     * The arguments bundle is empty; it is attached so the fragment always has non-null arguments.
     */
    public static LoginChangePassword newInstance() {
        Bundle args = new Bundle();

        LoginChangePassword fragment = new LoginChangePassword();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_change_password, container, false);

        // The title goes on the object returned by getDialog(), so this fragment is meant to be
        // shown as a dialog and not embedded in a layout.
        getDialog().setTitle(getString(R.string.change_password));

        etCurrentPassword = (MaterialEditText)rootView.findViewById(R.id.edit_text_current_password);
        etNewPassword = (MaterialEditText)rootView.findViewById(R.id.edit_text_new_password);
        etConfirmNewPassword = (MaterialEditText)rootView.findViewById(R.id.edit_text_confirm_new_password);

        mValidator = new METMassValidator();
        METMassValidator.EmptyValidator emptyValidator = new METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        // minimum password length is 6
        METMassValidator.LengthValidator lengthValidator = new METMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, 6), 6);

        // One emptyValidator instance serves all three fields and one lengthValidator serves two.
        // The current password is only checked for emptiness, so an existing password shorter than
        // 6 characters can still be entered.
        mValidator.add(etCurrentPassword, emptyValidator);
        mValidator.add(etNewPassword, emptyValidator);
        mValidator.add(etNewPassword, lengthValidator);
        mValidator.add(etConfirmNewPassword, emptyValidator);
        mValidator.add(etConfirmNewPassword, lengthValidator);

        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        rootView.findViewById(R.id.btnChangePassword).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnCancel) {
            dismiss();
        } else if (viewId == R.id.btnChangePassword) {
            onChangePressed();
        }
    }

    private void onChangePressed() {
        // The equality check runs only after every rule passes. For example, "abcdef" and "abcdeg"
        // both pass the length rule, then fail here: both fields get the mismatch error and no
        // request is sent.
        if (mValidator.validate()) {
            if (etNewPassword.getText().toString().equals(etConfirmNewPassword.getText().toString())) {
                changePassword();
            } else {
                etNewPassword.setError(getString(R.string.passwords_do_not_match));
                etConfirmNewPassword.setError(getString(R.string.passwords_do_not_match));
            }
        }
    }

    private void changePassword() {
        // The field text is read on the main thread when the button is pressed, as validated.
        final JsonObject json = new JsonObject();
        // The body has the form {"password":{"current":…,"new":…}}. The confirm value is used only
        // for the local check and is never sent.
        JsonObject passwords = new JsonObject();
        passwords.addProperty("current", etCurrentPassword.getText().toString());
        passwords.addProperty("new", etNewPassword.getText().toString());
        json.add("password", passwords);
        getSpiceManager().execute(new BaseRetrofitRequest<Void>() {
                @Override
                public Void loadDataFromNetwork() throws Exception {
                    return getService().changePassword(json);
                }
            }, new BaseErrorRequestListener<Void>(getActivity()) {
                @Override
                public void onRequestSuccess(Void result) {
                    // The Void result carries nothing; reaching this callback is the success
                    // signal. The toast is shown before the dialog is dismissed.
                    Toaster.showShort(getActivity(), R.string.the_password_is_changed);
                    dismiss();
                }

                @Override
                public void onRequestFailure(int code, ErrorResponse errorResponse) {
                    // A 403 reply is taken to mean a wrong current password, and the toast is
                    // attached to this fragment's view. Every other code falls back to the base
                    // listener.
                    if (code == CODE_RESPONSE_FORBIDDEN )
                        Toaster.showShort(getView(), R.string.authentication_password_invalid);
                    else
                        super.onRequestFailure(code, errorResponse);
                }
            });
    }

}
