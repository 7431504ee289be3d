/*
 * Hosts a TransactionFragment in the single-frame layout, passing the launching intent's extras
 * through to it. It hides the message text view and closes itself when the toolbar home button is
 * pressed.
 */
package com.weltatra.app.ui.transactions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltatra.app.R;
import com.weltatra.app.ui.AbstractActivity;

public class TransactionActivity extends AbstractActivity { // NO_UCD

    /**
     * Create new activity intent.
     *
     * @param context The context
     * @return The intent to start.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, TransactionActivity.class);
    }

    //
    // Activity
    //

    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_single_frame);
        // newInstance puts no extras on its intent, so for intents built by it getExtras() returns
        // null.
        addFragment(new TransactionFragment(), TransactionFragment.class.getSimpleName(), getIntent().getExtras());
        final View text = findViewById(R.id.message_text);
        if (text != null) {
            text.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home finishes the activity, but the item still goes to the superclass, whose return
        // value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
