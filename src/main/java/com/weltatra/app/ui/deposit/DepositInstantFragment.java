/*
 * Carries out the last step of an instant deposit. It shows the chosen game (icon, name, and
 * credentials with copy buttons) and the chosen bank, both parsed from JSON arguments, and closes
 * the activity if either is missing. The deposit button checks the amount against a minimum taken
 * from Parse config, stores it on the game, shows progress and calls
 * ParseApi.submitInstantDeposit. The result arrives later through onEvent as a DEPOSIT_INSTANT
 * event. Success opens WebFragment with the returned message as its URL. Failure shows either the
 * error message or a time-left dialog.
 */
package com.weltatra.app.ui.deposit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.Games;
import com.weltatra.app.prefix.DepositMethod;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.ui.web.WebFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.parse.ParseConfig;

import java.util.concurrent.TimeUnit;

public class DepositInstantFragment extends AbstractFragment implements IRecyclerViewCallback, View.OnClickListener {
    public final static String EXTRA_GAME = "DepositInstantFragment.Game";
    public final static String EXTRA_BANK = "DepositInstantFragment.Bank";
    private ImageView mGameImageView;
    private TextView mGameName, mGameUserName, mGamePassword;
    private ImageView mBankImageView;
    private TextView mBankName;
    private TextInputLayout mDepositAmount;
    private Games myGame;
    private DepositMethod myDepositMethod;
    private Bank myBank;
    /**
     * Read from the current Parse config when the fragment is constructed, with 10 used when the
     * key is absent.
     */
    private final int depositLimit = ParseConfig.getCurrentConfig().getInt("depositInstantLimit", 10);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_instant, container, false);
        view.findViewById(R.id.deposit_btn).setOnClickListener(this);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.game_username_copy_btn).setOnClickListener(this);
        view.findViewById(R.id.game_password_copy_btn).setOnClickListener(this);
        mGameImageView = view.findViewById(R.id.game_image);
        mGameName = view.findViewById(R.id.game_name);
        mGameUserName = view.findViewById(R.id.game_username);
        mGamePassword = view.findViewById(R.id.game_password);
        mBankImageView = view.findViewById(R.id.bank_image);
        mBankName = view.findViewById(R.id.bank_name);
        // This screen always submits as an instant transfer.
        myDepositMethod = DepositMethod.INSTANT_TRANSFER;
        mDepositAmount = view.findViewById(R.id.amount_input);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            requireActivity().finish();
            return;
        }
        // Each required argument either parses or closes the activity, so every later use can
        // assume myGame and myBank are set.
        myGame = Games.fromJson(args.getString(EXTRA_GAME));
        if (myGame == null) {
            requireActivity().finish();
            return;
        }
        myBank = Bank.fromJson(args.getString(EXTRA_BANK));
        if (myBank == null) {
            requireActivity().finish();
            return;
        }

        Glide.with(this)
                .load(myGame.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(mGameImageView);
        mGameName.setText(myGame.getGameName());
        mGameUserName.setText(myGame.getUserName());
        mGamePassword.setText(myGame.getPassword());
        Glide.with(this)
                .load(myBank.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(mBankImageView);
        mBankName.setText(myBank.getBankName());
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {
        // Other event types are ignored and leave any progress dialog open.
        if (eventType != EventType.DEPOSIT_INSTANT) {
            return;
        }
        hideAlertDialog();
        if (success) {
            WebFragment webFragment = new WebFragment();
            Bundle args = new Bundle();
            // On success, the event message carries the URL to open.
            args.putString(WebFragment.EXTRA_URL, message);
            webFragment.setArguments(args);
            StartBackStackFragment(webFragment, "WebFragment");
        } else {
            // A timeLeft of -1 marks an ordinary error rather than a wait before the next attempt.
            if (timeLeft == -1) {
                showMessageDialog(getString(R.string.dialog_error_title), message);
                return;
            }
            hideAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.dialog_time_left_title);
            // Shows the attempt window in whole minutes and the remaining wait in seconds. For
            // example, a timeLeft of 90000 ms shows "90".
            builder.setMessage(getString(R.string.dialog_time_left_content, String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT)), String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft))));
            builder.setPositiveButton(android.R.string.ok, null);
            // Kept in mAlertDialog so that a later hideAlertDialog call can dismiss it.
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both strings start empty, so the back and deposit branches skip the copy step at the
        // end.
        String message = "";
        String value = "";
        switch (v.getId()) {
            case R.id.back_btn:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.deposit_btn:
                if (!checkInput()) {
                    return;
                }
                // The progress dialog stays up until onEvent receives the DEPOSIT_INSTANT result
                // and hides it.
                showProgressDialog(R.string.status_submit);
                // The game username is sent as the reference number.
                ParseApi.INSTANCE.submitInstantDeposit(myGame, myDepositMethod, myBank, myGame.getUserName(), null);
                break;
            case R.id.game_username_copy_btn:
                value = myGame.getUserName();
                message = "User Name " + myGame.getUserName();
                break;
            case R.id.game_password_copy_btn:
                value = myGame.getPassword();
                message = "Password " + myGame.getPassword();
                break;
        }
        // Copies only when the field has a value. An empty password copies nothing and shows no
        // toast.
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(message)) {
            copyString(value, message);
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemClick(View view) {

    }

    private boolean checkInput() {
        // Returns false when the fragment is detached or being removed, so no deposit is submitted
        // then.
        if (getActivity() == null || isRemoving()) {
            return false;
        }
        // Clears the previous error first, so a corrected amount no longer shows the old message.
        mDepositAmount.setError(null);
        mDepositAmount.clearFocus();
        if (TextUtils.isEmpty(mDepositAmount.getEditText().getText())) {
            mDepositAmount.setError(getString(R.string.error_amount));
            mDepositAmount.requestFocus();
            return false;
        }
        // The field takes at most 9 digits, so the text fits an int. With a limit of 10, an amount
        // of 5 is rejected.
        int amount = Integer.parseInt(mDepositAmount.getEditText().getText().toString());
        if (amount < depositLimit) {
            mDepositAmount.setError(getString(R.string.error_deposit_limit, depositLimit));
            mDepositAmount.requestFocus();
            return false;
        }
        // The amount is carried on myGame, which is the object passed to submitInstantDeposit.
        myGame.setAmount(amount);
        return true;
    }

    private void copyString(String value, String message) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label and its text are both the copied value.
        clipboard.setPrimaryClip(ClipData.newPlainText(value, value));
        Toast.makeText(requireActivity(), message + " Copied", Toast.LENGTH_SHORT).show();
    }

}
