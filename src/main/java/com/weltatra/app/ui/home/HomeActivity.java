/*
 * Hosts a HomeFragment in the single-frame layout and forwards the launching intent's extras to it
 * as fragment arguments.
 */
package com.weltatra.app.ui.home;

import android.os.Bundle;

import com.weltatra.app.R;
import com.weltatra.app.ui.AbstractActivity;

public class HomeActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        addFragment(new HomeFragment(), HomeFragment.class.getSimpleName(), getIntent().getExtras());
    }
}
