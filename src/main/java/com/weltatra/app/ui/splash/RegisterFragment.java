/*
 * Shows a dialog that registers a user from a phone number alone, with an announcement from the
 * current ParseConfig shown above the form. The phone field is filled from the device line number
 * when the phone-number permission is held, and is checked at once. A valid click sends the
 * cleaned number to ParseApi.INSTANCE.registerUser. onEvent handles only REGISTER: success opens a
 * non-cancelable activation dialog whose OK closes this fragment, and failure shows an error
 * dialog built from the event data.
 */
package com.weltatra.app.ui.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractDialogFragment;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.PhoneUtils;
import com.parse.ParseConfig;

public class RegisterFragment extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * The only input; it is bound in onCreateView before any other method reads it.
     */
    private TextInputLayout mPhoneInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_register, container, false);

        mPhoneInput = view.findViewById(R.id.register_phone_input);

        view.findViewById(R.id.register_btn).setOnClickListener(this);

        // Read from the cached current config; when the key is missing the "" default leaves the
        // text view blank.
        String announcement = ParseConfig.getCurrentConfig().getString("registerAnnouncement", "");

        TextView textView = view.findViewById(R.id.register_announcement);
        textView.setText(announcement);

        // This asks without waiting for the answer, so on a first run onViewCreated finds the
        // permission not yet granted and skips the prefill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 0);
        }

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unlike LoginFragment, the activity is passed as the context here; below API 26 no check
        // is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = telephonyManager.getLine1Number();
            // With no line number the method returns and the field keeps whatever it held.
            if (TextUtils.isEmpty(phoneNumber)) {
                return;
            }
            mPhoneInput.getEditText().setText(phoneNumber);
            // Validating right after the prefill marks a number the check rejects with an error at
            // once; the keyboard is hidden only when the number passes.
            if (checkInput()) {
                hideKeyboard(view);
            }
        } catch (Exception e) {
            // Any exception from the telephony lookup or the prefill is logged and otherwise
            // ignored.
            Logger.warn("RegisterFragment", e.getMessage(), e);
        }
    }

    @Override
    public void onEvent(boolean success, EventType type, long timeLeft, String data) {
        switch (type) {
            case REGISTER:
                if (success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_require_activation_title);

                    // The key is "registerSupportNumber" followed by the R.string.app text, so
                    // each value of that string reads its own key; a missing key gives "" and the
                    // message without a number.
                    String supportNumber = ParseConfig.getCurrentConfig().getString("registerSupportNumber" + getString(R.string.app), "");
                    if (!TextUtils.isEmpty(supportNumber)) {
                        builder.setMessage(getString(R.string.dialog_require_activation_with_number_content, supportNumber));
                    } else {
                        builder.setMessage(getString(R.string.dialog_require_activation_without_number_content));
                    }

                    // The dialog cannot be cancelled, so OK is the only way out, and OK dismisses
                    // this fragment even after state was saved.
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dismissAllowingStateLoss());

                    // Kept in the inherited mAlertDialog field rather than a local variable.
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    // On failure the event's data string is passed on as the error text.
                    showErrorDialog(data);
                }
                break;
            // Every event type other than REGISTER is ignored.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_btn:
                // Only valid input shows the registering progress and sends the request; otherwise
                // the phone field shows its error.
                if (checkInput()) {
                    hideKeyboard(view);
                    showProgressDialog(R.string.status_registering);

                    // The number is cleaned with the argument 60 and prefixed with '0', the same
                    // form LoginFragment sends.
                    String phoneNumber = '0' + PhoneUtils.getCleanPhoneNumber(60, mPhoneInput.getEditText().getText().toString());
                    ParseApi.INSTANCE.registerUser(phoneNumber);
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
        // A detached or closing fragment reports invalid so no error is set on its view.
        if (getActivity() == null || isRemoving()) {
            return false;
        }

        // The old error and focus are cleared so a passing number leaves no stale error.
        mPhoneInput.setError(null);
        mPhoneInput.clearFocus();

        // The empty check runs first, so a blank field never reaches isValidNumber; both failures
        // show the same message.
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

        return true;
    }

    /**
     * Gives the string resource the base dialog uses as its title.
     */
    @Override
    public int getDialogTitle() {
        return R.string.dialog_register_title;
    }
}
