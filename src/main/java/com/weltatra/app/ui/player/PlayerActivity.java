package com.weltatra.app.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import com.weltatra.app.R;
import com.weltatra.app.ui.AbstractActivity;

/**
 * Hosts a PlayerChooserFragment, passing it the URL and extension that newInstance packed into the
 * launch intent. It also watches the fragment back stack and records in the static isPopBackStack
 * whether the latest change removed entries. The up (home) item closes the activity.
 */
public class PlayerActivity extends AbstractActivity {

    /**
     * Static, so every instance shares it and it keeps its last value after this activity
     * finishes.
     */
    public static boolean isPopBackStack = false;

    /**
     * Count from the previous back stack change, used to tell pops from pushes.
     */
    private int backStackEntryCount = 0;

    /**
     * Only non-empty values become extras, which PlayerChooserFragment reads from the arguments
     * passed in onCreate.
     */
    public static Intent newInstance(Context context, String url, String extension) {
        Intent intent = new Intent(context, PlayerActivity.class);

        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(PlayerChooserFragment.EXTRA_URL, url);
        }
        if (!TextUtils.isEmpty(extension)) {
            intent.putExtra(PlayerChooserFragment.EXTRA_EXTENSION, extension);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);

        addFragment(new PlayerChooserFragment(), "PlayerChooserFragment", getIntent().getExtras());

        View message_text = findViewById(R.id.message_text);
        if (message_text != null) {
            message_text.setVisibility(View.GONE);
        }

        // Track whether the last back stack change was a pop; after a recreation the restored
        // back stack is the baseline
        backStackEntryCount = getTheFragmentManager().getBackStackEntryCount();
        // Example: going from 2 entries to 1 sets isPopBackStack to true; going from 1 to 2 sets
        // it to false, and an unchanged count also gives false.
        getTheFragmentManager().addOnBackStackChangedListener(() -> {
            int currentBackStackEntryCount = getTheFragmentManager().getBackStackEntryCount();
            isPopBackStack = backStackEntryCount > currentBackStackEntryCount;

            backStackEntryCount = currentBackStackEntryCount;
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing here replaces up navigation for this screen; the item is still passed to
            // the superclass handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
