/*
 * Checks two startup effects. The notification channel named CHANNEL must exist as soon as the
 * test begins, and the current installation must eventually reach the _Installation class with a
 * device token of local- plus its id and push type gcm.
 */
package com.weltatra.app;

import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startCreatesTheChannelAndRegistersThePushToken() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("CHANNEL"));

        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        // Request errors count as "not yet", so polling goes on until waitUntil times out.
        waitUntil("the installation on the backend", () -> {
            try {
                JSONObject row = Backend.first("_Installation", "installationId", installationId);
                return row != null && row.optString("deviceToken").equals("local-" + installationId)
                        && row.optString("pushType").equals("gcm");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
