/*
 * Walks a new user through a withdrawal: open it from home, refresh and pick the first row, check
 * that the saved account is filled in and locked, then switch to a new account and submit. The
 * amount is tried first below the limit to see the error, then above it. After that the stored
 * WithdrawTransaction is read back from the backend and compared with what was entered.
 */
package com.weltatra.app.ui.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.AppTest;
import com.weltatra.app.Backend;
import com.weltatra.app.R;
import com.weltatra.app.ui.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;

public class WithdrawTest extends AppTest {

    /**
     * Picks item i of a drop-down, as a tap on its list does.
     */
    private void choose(TextInputLayout input, int i) {
        AutoCompleteTextView dropDown = (AutoCompleteTextView) input.getEditText();
        // A throwaway ListView holding the same adapter gives the listener a parent AdapterView,
        // standing in for the drop-down popup, which is never shown.
        ListView list = new ListView(app);
        list.setAdapter(dropDown.getAdapter());
        AdapterView.OnItemClickListener listener = dropDown.getOnItemClickListener();
        // The text is set with filtering off before the listener runs, so the listener sees the
        // chosen item as the current text and no suggestion popup opens.
        dropDown.setText(String.valueOf(dropDown.getAdapter().getItem(i)), false);
        listener.onItemClick(list, null, i, i);
    }

    @Test
    public void withdrawOffersTheSavedAccountOrANewOneThenSavesTheRequest() throws Exception {
        JSONObject user = Backend.createUser(false, 0);
        HomeActivity home = startHome(user);
        click(home, R.id.home_withdraw);
        WithdrawActivity withdraw = start(WithdrawActivity.class, nextStarted(home, WithdrawActivity.class));
        pullToRefresh(withdraw);
        row(withdraw, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextInputLayout select = withdraw.findViewById(R.id.withdraw_select_account);
        TextInputLayout bank = withdraw.findViewById(R.id.withdraw_bank);
        TextInputLayout name = withdraw.findViewById(R.id.withdraw_name);
        TextInputLayout account = withdraw.findViewById(R.id.withdraw_account);
        TextInputLayout amount = withdraw.findViewById(R.id.withdraw_amount);
        // The saved account arrives after a wait, shown as the bank name followed by the account
        // number.
        waitUntil("the saved account", () -> "Maybank 99887766".equals(String.valueOf(select.getEditText().getText())));
        assertEquals("Maybank", String.valueOf(bank.getEditText().getText()));
        assertEquals("Test Account", String.valueOf(name.getEditText().getText()));
        // A saved account's number can't be edited.
        assertFalse(account.isEnabled());

        // Item 1 of the account list picks a new account, which clears the account number and
        // unlocks it.
        choose(select, 1);
        assertEquals("", String.valueOf(account.getEditText().getText()));
        assertTrue(account.isEnabled());

        choose(bank, 1);
        name.getEditText().setText("New Holder");
        account.getEditText().setText("55554444");
        amount.getEditText().setText("10");
        click(withdraw, R.id.withdraw_btn);
        // An amount of 10 is below the minimum of 50 built into the error text, so the request is
        // held back and the error shows on the amount field.
        assertEquals(app.getString(R.string.error_withdraw_limit, 50), String.valueOf(amount.getError()));

        amount.getEditText().setText("60");
        click(withdraw, R.id.withdraw_btn);
        waitUntil("the success dialog", () -> app.getString(R.string.dialog_request_success_content).equals(dialogMessage()));
        JSONObject saved = Backend.first("WithdrawTransaction", "userId", user.getString("objectId"));
        assertEquals("CIMB", saved.getString("bankName"));
        assertEquals("55554444", saved.getString("bankAccountNo"));
        assertEquals(60, saved.getInt("amount"));
        // The game user name stored with the request is "slot-" followed by the created user's
        // username.
        assertEquals("slot-" + user.getString("username"), saved.getString("gameUserName"));
    }
}
