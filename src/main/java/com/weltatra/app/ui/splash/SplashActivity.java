/*
 * Hosts the splash screen. onCreate sets a single-frame layout, may store a user and password
 * taken from the launching link, and adds SplashFragment with the intent extras as its arguments.
 * While the activity is started, an Otto subscriber on the EventBus waits for successful CONFIG
 * messages and shows or hides the splashAnnouncement text from the current ParseConfig.
 * Registering in onStart and unregistering in onStop keeps that subscriber active only between
 * those two calls.
 */
package com.weltatra.app.ui.splash;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.ui.AbstractActivity;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;
import com.squareup.otto.Subscribe;

public class SplashActivity extends AbstractActivity {

    TextView messageView;

    final Object eventObject = new Object() {
        @Subscribe
        public void onEvent(EventMessage eventMessage) {
            if (eventMessage == null || !eventMessage.isSuccess() || !EventType.CONFIG.equals(eventMessage.getType())) {
                // If no valid data or illegal type, drop it
                return;
            }

            // Guarded because the announcement view may be missing from the layout.
            if (messageView != null) {

                String announcement = ParseConfig.getCurrentConfig().getString("splashAnnouncement", "");
                // An empty or missing announcement hides the view entirely, so it takes no space;
                // any other text makes it visible.
                if (TextUtils.isEmpty(announcement)) {
                    messageView.setVisibility(View.GONE);
                } else {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(announcement);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);

        messageView = findViewById(R.id.announcement_text);

        // A link's user and password sign in only when no user is stored, never replacing one
        Uri data = getIntent().getData();
        if (data != null && TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) {
            String username = data.getQueryParameter("user");
            String password = data.getQueryParameter("pass");
            // Both query values must be non-empty; a link with only one of them stores nothing.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                PreferenceStorage.INSTANCE.setUserName(username);
                PreferenceStorage.INSTANCE.setPassword(password);
            }
        }

        // The intent extras become the fragment's arguments.
        addFragment(new SplashFragment(), "SplashFragment", getIntent().getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Messages posted while the activity is stopped are not received, because it unregisters
        // in onStop.
        EventBus.register(eventObject);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.unregister(eventObject);
    }
}
