/*
 * Hosts a WebFragment in the single-frame layout, handing it the launching intent's extras, which
 * newInstance fills with the page URL when one is given. The message text view is shown, and the
 * toolbar home button closes the activity.
 */
package com.weltatra.app.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltatra.app.R;
import com.weltatra.app.ui.AbstractActivity;

public class WebActivity extends AbstractActivity { // NO_UCD


    /**
     * Create new activity intent.
     *
     * @param context The context
     * @param webUrl The web url
     * @return The intent to start.
     */
    public static Intent newInstance(@NonNull Context context, @Nullable String webUrl) {
        final Intent intent = new Intent(context, WebActivity.class);
        // A null or empty URL adds no extra; WebFragment finishes the activity when its arguments
        // carry no URL.
        if (!TextUtils.isEmpty(webUrl)) {
            intent.putExtra(WebFragment.EXTRA_URL, webUrl);
        }
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_single_frame);
        addFragment(new WebFragment(), WebFragment.class.getSimpleName(), getIntent().getExtras());
        final View text = findViewById(R.id.message_text);
        if (text != null) {
            text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home finishes the activity, but the superclass still handles the item and supplies the
        // return value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
