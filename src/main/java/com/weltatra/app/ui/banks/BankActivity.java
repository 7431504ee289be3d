/*
 * Shows a BankFragment in the single-frame layout and hands it a bank list, serialized with
 * Bank.toJsonList, through the intent extras given to addFragment. It hides the layout's message
 * text and closes when the toolbar home button is pressed.
 */
package com.weltatra.app.ui.banks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.weltatra.app.R;
import com.weltatra.app.model.Bank;
import com.weltatra.app.ui.AbstractActivity;

import java.util.List;

public class BankActivity extends AbstractActivity {

    public static Intent newInstance(Context context, List<Bank> bankList) {
        Intent intent = new Intent(context, BankActivity.class);
        // With a null list no extra is added, so getExtras() can be null and BankFragment then
        // finishes this activity.
        if (bankList != null) {
            intent.putExtra(BankFragment.EXTRA_BANK, Bank.toJsonList(bankList));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        addFragment(new BankFragment(), BankFragment.class.getSimpleName(), getIntent().getExtras());

        View messageText = findViewById(R.id.message_text);
        if (messageText != null) {
            messageText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Home finishes the activity, and the call still falls through to the superclass
            // handler.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
