/*
 * Shows DepositGameFragment in the single-frame layout and watches the fragment back stack. After
 * each change it records in the static isPopBackStack whether the change was a pop. The home
 * button finishes the activity.
 */
package com.weltatra.app.ui.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.weltatra.app.R;
import com.weltatra.app.ui.AbstractActivity;

public class DepositActivity extends AbstractActivity {

    /**
     * Static, so any class can read it without a reference to this activity. It is true after a
     * change that shrank the back stack and false after one that grew it or left it unchanged.
     */
    public static boolean isPopBackStack = false;
    private int backStackEntryCount = 0;

    public static Intent newInstance(Context context){
        return new Intent(context, DepositActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        addFragment(new DepositGameFragment(), DepositGameFragment.class.getSimpleName(), getIntent().getExtras());

        View messageText = findViewById(R.id.message_text);
        if (messageText != null) {
            messageText.setVisibility(View.GONE);
        }

        // After a recreation the restored back stack is the baseline
        backStackEntryCount = getTheFragmentManager().getBackStackEntryCount();
        getTheFragmentManager().addOnBackStackChangedListener(() -> {
            int backStackCount = getTheFragmentManager().getBackStackEntryCount();
            // Example: going from 2 entries to 1 sets true, and going from 1 to 2 sets false.
            isPopBackStack = (backStackEntryCount > backStackCount);
            backStackEntryCount = backStackCount;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
