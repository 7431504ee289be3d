/*
 * Shows a dialog that takes a phone number and password and sends them to ParseApi.INSTANCE.login.
 * onCreateView inflates the layout, binds both inputs and asks for the phone-number permission.
 * onViewCreated then fills the phone field from the device line number, but only when that
 * permission is already held. onClick runs checkInput before it hides the keyboard, shows progress
 * and sends the login. onEvent ignores every event, so nothing in this class reacts to the login
 * result.
 */
package com.weltatra.app.ui.splash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractDialogFragment;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.PhoneUtils;

public class LoginFragment extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; onViewCreated, onClick and checkInput all read it and rely on that
     * call having run first.
     */
    private TextInputLayout mPhoneInput;

    private TextInputLayout mPasswordInput;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_login, container, false);

        mPhoneInput = view.findViewById(R.id.login_phone_input);
        mPasswordInput = view.findViewById(R.id.login_password_input);

        view.findViewById(R.id.login_btn).setOnClickListener(this);

        // The request is asynchronous and its result is never awaited here, so the onViewCreated
        // check that follows runs before any answer; request code 0 is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 0);
        }

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Below API 26 no permission check is made; any failure in reading the number is then left
        // to the try/catch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Any exception while reading the line number, such as a refused permission, is only
            // logged and leaves the field as it was.
            TelephonyManager telephonyManager = (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = telephonyManager.getLine1Number();
            // A null or empty line number leaves whatever the user typed untouched.
            if (!TextUtils.isEmpty(phoneNumber)) {
                mPhoneInput.getEditText().setText(phoneNumber);
            }
        } catch (Exception e) {
            Logger.warn("LoginFragment", e.getMessage(), e);
        }
    }

    /**
     * Every event type and result is ignored here.
     */
    @Override
    public void onEvent(boolean success, EventType type, long timeLeft, String message) {
        // Empty implementation
    }

    public void onResume() {
        super.onResume();
    }

    public void onClick(View view) {
        // Only the login button is handled here; clicks on any other view go to the superclass
        // handler.
        switch (view.getId()) {
            case R.id.login_btn:
                // Invalid input stops here with an error shown on the failing field; only valid
                // input hides the keyboard, shows progress and sends the request.
                if (checkInput()) {
                    hideKeyboard(view);
                    showProgressDialog(R.string.status_login);

                    // The number is cleaned with the argument 60 and a literal '0' is put in
                    // front; if the cleaned result were "123456789", login would receive
                    // "0123456789".
                    String phoneNumber = '0' + PhoneUtils.getCleanPhoneNumber(60, mPhoneInput.getEditText().getText().toString());
                    String password = mPasswordInput.getEditText().getText().toString();

                    ParseApi.INSTANCE.login(phoneNumber, password);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }


    /**
     * Check if all the required fields satisfy the condition
     *
     * @return true if all the items satisfy the condition, false otherwise
     */
    private boolean checkInput() {
        // A detached or closing fragment reports invalid so that no errors are set on a dying
        // view.
        if (getActivity() == null || isRemoving()) {
            return false;
        }

        // Earlier errors and focus are cleared first, so that only the field failing in this pass
        // shows an error.
        mPhoneInput.setError(null);
        mPhoneInput.clearFocus();
        mPasswordInput.setError(null);
        mPasswordInput.clearFocus();

        // Checks run in order: phone empty, phone not valid for 60, password empty. The first
        // failure sets its error, takes focus and ends the check.
        if (TextUtils.isEmpty(mPhoneInput.getEditText().getText())) {
            mPhoneInput.setError(getString(R.string.error_phone_number));
            mPhoneInput.requestFocus();
            return false;
        }

        if (!PhoneUtils.isValidNumber(60, mPhoneInput.getEditText().getText().toString())) {
            mPhoneInput.setError(getString(R.string.error_phone_number));
            mPhoneInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(mPasswordInput.getEditText().getText())) {
            mPasswordInput.setError(getString(R.string.error_password));
            mPasswordInput.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Gives the string resource the base dialog uses as its title.
     */
    @Override
    public int getDialogTitle() {
        return R.string.dialog_login_title;
    }
}
