/*
 * Lets the user submit a soft-pin coupon for a game deposit. onViewCreated parses a game and a
 * deposit type from JSON arguments, finishing the host activity if any of them is missing, then
 * shapes the coupon field from the type's name, sample image and length limits. Tapping deposit
 * validates the coupon, shows a progress dialog and hands the coupon to ParseApi. The result comes
 * back later through onEvent, which reacts only to DEPOSIT_SOFT_PIN events. myGame and
 * myDepositType are set once in onViewCreated and read by the click and event handlers afterwards.
 */
package com.weltatra.app.ui.deposit;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;

import java.util.concurrent.TimeUnit;

public class DepositSoftPinFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Argument keys; each value is a JSON string that onViewCreated turns into a model with the
     * matching fromJson.
     */
    public final static String EXTRA_GAME = "DepositSoftPinFragment.Game";
    public final static String EXTRA_TYPE = "DepositSoftPinFragment.Type";

    private Games myGame;
    private DepositType myDepositType;
    private ImageView mImageView;
    private TextInputLayout txtCoupon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deposit_softpin, container, false);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.deposit_btn).setOnClickListener(this);
        // These views are looked up here because onViewCreated uses them straight after inflation.
        mImageView = rootView.findViewById(R.id.sample_image);
        txtCoupon = rootView.findViewById(R.id.deposit_coupon_no);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Each missing or unparseable argument finishes the activity and returns, so the rest of
        // this method never sees a null model.
        if (bundle == null) {
            requireActivity().finish();
            return;
        }

        myGame = Games.fromJson(bundle.getString(EXTRA_GAME));
        if (myGame == null) {
            requireActivity().finish();
            return;
        }

        myDepositType = DepositType.fromJson(bundle.getString(EXTRA_TYPE));
        if (myDepositType == null) {
            requireActivity().finish();
            return;
        }

        txtCoupon.setHint(myDepositType.getName() + " " + getString(R.string.tag_coupon_no));

        Glide.with(this).load(myDepositType.getSampleUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(mImageView);

        // The length filter stops typing past the type's maximum, and the counter shows the same
        // limit, so with a maximum of 16 a 12-character coupon reads as 12 of 16.
        txtCoupon.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(myDepositType.getMaxLength())});
        txtCoupon.setCounterMaxLength(myDepositType.getMaxLength());
    }

    @Override
    public void onEvent(boolean success, EventType type, long timeLeft, String message) {
        if (type != EventType.DEPOSIT_SOFT_PIN) {
            return;
        }
        // Dismisses the progress dialog shown on submit before any result dialog replaces it.
        hideAlertDialog();
        if (success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getString(R.string.dialog_deposit_title, myDepositType.getName()));
            builder.setMessage(R.string.dialog_request_success_content);
            builder.setCancelable(false);
            // The dialog cannot be cancelled, so this button is the only way out; it closes the
            // activity only while the fragment is attached and not being removed.
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                if (getActivity() != null && !isRemoving()) {
                    getActivity().finish();
                }
            });
            mAlertDialog = builder.create();
            mAlertDialog.show();

        } else if (timeLeft == -1) {
            showMessageDialog(getString(R.string.dialog_error_title), message);
        } else {
            // Any other value is the remaining wait time in milliseconds
            hideAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.dialog_time_left_title);

            // timeLeft is the remaining wait in milliseconds and is shown as whole seconds, for
            // example 90000 becomes "90". The attempt window is shown in whole minutes, rounded
            // down, so 300000 becomes "5".
            builder.setMessage(getString(R.string.dialog_time_left_content,
                    String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT)),
                    String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft))));
            // With no listener the button only closes the dialog, leaving the user on the form.
            builder.setPositiveButton(android.R.string.ok, null);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Back pops this fragment off the stack instead of finishing the activity.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.deposit_btn:
                if (!checkInput()) {
                    return;
                }
                showProgressDialog(R.string.status_submit);
                // The text sent is the one checkInput just accepted, so its length lies between
                // the type's minimum and maximum.
                ParseApi.INSTANCE.submitSoftPinDeposit(myGame, myDepositType, txtCoupon.getEditText().getText().toString());
                break;
        }
    }

    /**
     * Returns true only when the fragment is live and the coupon is non-empty and within the
     * type's length range; for a range of 10 to 16, an 8-character coupon fails with the minimum
     * error and a 12-character one passes.
     */
    private boolean checkInput() {
        if (getActivity() == null || isRemoving()) {
            return false;
        }
        // Any earlier error is cleared first, so a corrected field does not keep a stale message.
        txtCoupon.setError(null);
        txtCoupon.clearFocus();

        if (TextUtils.isEmpty(txtCoupon.getEditText().getText())) {
            txtCoupon.setError(getString(R.string.error_empty_length));
            txtCoupon.requestFocus();
            return false;
        }

        if (txtCoupon.getEditText().length() < myDepositType.getMinLength()) {
            txtCoupon.setError(getString(R.string.error_coupon_min_length, myDepositType.getMinLength()));
            txtCoupon.requestFocus();
            return false;
        }

        // The input filter normally keeps the text within the maximum; this check still rejects
        // longer text reaching the field any other way.
        if (txtCoupon.getEditText().length() > myDepositType.getMaxLength()) {
            txtCoupon.setError(getString(R.string.error_coupon_max_length, myDepositType.getMaxLength()));
            txtCoupon.requestFocus();
            return false;
        }

        return true;
    }
}
