/*
 * Shows one game and a form for withdrawing from it to a bank account. On view creation it reads
 * the game from its arguments, fills a bank dropdown and asks ParseApi for saved accounts. The
 * reply arrives in onEvent, which fills the account dropdown and preselects an account. Picking a
 * saved account fills and locks the bank, name and number fields, while the "ADD" entry clears and
 * unlocks them. Submit validates the fields and the minimum amount, stores the amount on the game
 * and sends the request, and the WITHDRAW event shows success or a wait dialog.
 */
package com.weltatra.app.ui.withdraw;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Games;
import com.weltatra.app.model.WithdrawAccount;
import com.weltatra.app.model.WithdrawBank;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;
import com.parse.ParseConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WithdrawFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String EXTRA_GAME = "WithdrawFragment.Game";

	private TextInputLayout accountSelectInput, accountBankInput, accountNameInput, accountNoInput, amountInput;

	/**
	 * Read once per instance from the current remote config, with 50 used when the key is absent.
	 */
	private final int withdrawLimit = ParseConfig.getCurrentConfig().getInt("withdrawLimit", 50);

	/**
	 * Parsed from the arguments; checkInput writes the amount into it before it is submitted.
	 */
	private Games myGame;
	private List<WithdrawBank> bankList;
	/**
	 * The bank sent on submit, set either by picking from the bank dropdown or from a saved
	 * account's bank code.
	 */
	private WithdrawBank myBank;

	private ImageView mGameImageView;
	private TextView mGameName, mGameUserName, mGamePassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_withdrawal, container, false);

		TextView mTitleTextView = rootView.findViewById(R.id.withdraw_title);
		mTitleTextView.setText(getString(R.string.title_withdrawal_method));
		mTitleTextView.setTextColor(Color.YELLOW);

		rootView.findViewById(R.id.withdraw_btn).setOnClickListener(this);
		rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
		mGameImageView = rootView.findViewById(R.id.game_image);
		mGameName = rootView.findViewById(R.id.game_name);
		mGameUserName = rootView.findViewById(R.id.game_username);
		mGamePassword = rootView.findViewById(R.id.game_password);

		accountSelectInput = rootView.findViewById(R.id.withdraw_select_account);
		accountBankInput = rootView.findViewById(R.id.withdraw_bank);
		accountNameInput = rootView.findViewById(R.id.withdraw_name);
		accountNoInput = rootView.findViewById(R.id.withdraw_account);
		amountInput = rootView.findViewById(R.id.withdraw_amount);

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle bundle = getArguments();

		// Without arguments there is no game to show, so the screen closes.
		if (bundle == null) {
			requireActivity().finish();
			return;
		}

		// WithdrawGameFragment puts game.toString() under this key.
		myGame = Games.fromJson(bundle.getString(EXTRA_GAME));

		Glide.with(this).load(myGame.getIconsUrl()).fitCenter().placeholder(R.mipmap.ic_launcher).into(mGameImageView);
		mGameName.setText(myGame.getGameName());
		mGameUserName.setText(myGame.getUserName());
		mGamePassword.setText(myGame.getPassword());

		bankList = WithdrawBank.GetList();
		ArrayAdapter<WithdrawBank> bankAdapter = new ArrayAdapter<>(requireContext(), R.layout.list_item, bankList);
		AutoCompleteTextView editText = (AutoCompleteTextView) accountBankInput.getEditText();
		editText.setAdapter(bankAdapter);
		editText.setOnItemClickListener(this);
		// The field acts as a picker, so gaining focus hides the keyboard instead of opening it.
		editText.setOnFocusChangeListener((v1, hasFocus) -> {
			if (hasFocus) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}

		});

		// The dialog is hidden in onEvent on GET_WITHDRAW_ACCOUNT, whatever the outcome.
		showProgressDialog(R.string.status_loading);
		ParseApi.INSTANCE.getWithdrawAccountList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.withdraw_btn:
				// checkInput also stores the amount on myGame, so the amount travels inside the
				// game object.
				if (!checkInput()) return;
				showProgressDialog(R.string.status_submit);
				ParseApi.INSTANCE.submitWithdraw(
						myGame,
						myBank.getValue(),
						accountNameInput.getEditText().getText().toString(),
						accountNoInput.getEditText().getText().toString()
				);
				break;
			case R.id.cancel_btn:
				// Returns to the game list; the activity's listener records this as a pop.
				requireActivity().getSupportFragmentManager().popBackStack();
				break;
		}
	}

	@Override
	public void onEvent(boolean status, EventType eventType, long timeLeft, String errorMessage) {
		switch (eventType) {
			case GET_WITHDRAW_ACCOUNT:
				hideAlertDialog();
				if (status) {
					// On success the errorMessage parameter carries the accounts JSON rather than
					// an error.
					List<WithdrawAccount> accounts = WithdrawAccount.fromJsonList(errorMessage);
					ArrayAdapter<WithdrawAccount> bankAdapter = new ArrayAdapter<>(requireContext(), R.layout.list_item, accounts);
					AutoCompleteTextView editText = (AutoCompleteTextView) accountSelectInput.getEditText();
					editText.setAdapter(bankAdapter);
					editText.setOnItemClickListener(this);
					editText.setOnFocusChangeListener((v1, hasFocus) -> {
						if (hasFocus) {
							InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(requireView().getApplicationWindowToken(), 0);
						}
					});

					// Prefer the account marked as selected, and otherwise fall back to the "ADD"
					// entry.
					WithdrawAccount account = WithdrawAccount.FindBySelected(accounts);
					if (account == null) account = WithdrawAccount.FindByBankCode("ADD", accounts);
					editText.setText(account.getName(), false);

					UpdateAccount(account);
				} else {
					showMessageDialog(getString(R.string.dialog_error_title), errorMessage);
				}
				break;
			case WITHDRAW:
				hideAlertDialog();
				if (status) {
					AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
					builder.setTitle(R.string.dialog_withdraw_title);
					builder.setMessage(R.string.dialog_request_success_content);
					builder.setCancelable(false);
					builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						// The fragment may already be detached or leaving when the button is
						// pressed.
						if (getActivity() != null && !isRemoving()) requireActivity().finish();
					});
					mAlertDialog = builder.create();
					mAlertDialog.show();
				} else {
					// A timeLeft of -1 means a plain failure; any other value means a cooldown is
					// still running.
					if (timeLeft == -1) {
						showMessageDialog(getString(R.string.dialog_error_title), errorMessage);
						return;
					}

					hideAlertDialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
					builder.setTitle(R.string.dialog_time_left_title);
					// For example, a timeLeft of 90000 ms is shown as "90" seconds, next to the
					// attempt window in minutes.
					builder.setMessage(getString(R.string.dialog_time_left_content, String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_WITHDRAW_ATTEMPT)), String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft))));
					builder.setPositiveButton(android.R.string.ok, null);
					mAlertDialog = builder.create();
					mAlertDialog.show();
				}
				break;
		}
	}

	private boolean checkInput() {
		// A detached or leaving fragment never submits.
		if (getActivity() == null || isRemoving()) return false;

		// Old errors are cleared first; fields are checked in the order bank, name, number,
		// amount, and only the first failing one shows an error.
		accountBankInput.setError(null);
		accountBankInput.clearFocus();
		accountNameInput.setError(null);
		accountNameInput.clearFocus();
		accountNoInput.setError(null);
		accountNoInput.clearFocus();
		amountInput.setError(null);
		amountInput.clearFocus();

		if (TextUtils.isEmpty(accountBankInput.getEditText().getText())) {
			accountBankInput.setError(getString(R.string.error_bank));
			accountBankInput.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(accountNameInput.getEditText().getText())) {
			accountNameInput.setError(getString(R.string.error_name));
			accountNameInput.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(accountNoInput.getEditText().getText())) {
			accountNoInput.setError(getString(R.string.error_empty_length));
			accountNoInput.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(amountInput.getEditText().getText())) {
			amountInput.setError(getString(R.string.error_amount));
			amountInput.requestFocus();
			return false;
		}

		int amount = Integer.parseInt(amountInput.getEditText().getText().toString());
		// With the default limit of 50, an amount of 30 is rejected and 50 is accepted.
		if (amount < withdrawLimit) {
			amountInput.setError(getString(R.string.error_withdraw_limit, withdrawLimit));
			amountInput.requestFocus();
			return false;
		}

		myGame.setAmount(amount);

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// One listener serves both dropdowns, and the item's type tells which one was used.
		if (adapterView.getItemAtPosition(i) instanceof WithdrawBank) {
			myBank = (WithdrawBank) adapterView.getItemAtPosition(i);
		} else if (adapterView.getItemAtPosition(i) instanceof WithdrawAccount) {
			UpdateAccount((WithdrawAccount) adapterView.getItemAtPosition(i));
		}
	}

	private void UpdateAccount(WithdrawAccount account) {
		// The "ADD" entry stands for a new account: clear and unlock the inputs
		if (account.getBankCode().equals("ADD")) {
			accountBankInput.getEditText().setText("");
			accountNameInput.getEditText().setText("");
			accountNoInput.getEditText().setText("");

			accountBankInput.setEnabled(true);
			accountNameInput.setEnabled(true);
			accountNoInput.setEnabled(true);
		} else {
			// When the lookup gives null, the bank field keeps its previous text.
			myBank = WithdrawBank.FindByValue(account.getBankCode(), bankList);
			if (myBank != null) {
				AutoCompleteTextView editText = (AutoCompleteTextView) accountBankInput.getEditText();
				editText.setText(myBank.getName(), false);
			}

			accountNameInput.getEditText().setText(account.getAccountName());
			accountNoInput.getEditText().setText(account.getAccountNo());

			// Saved account details are locked so they are sent exactly as stored.
			accountBankInput.setEnabled(false);
			accountNameInput.setEnabled(false);
			accountNoInput.setEnabled(false);
		}
	}

}
