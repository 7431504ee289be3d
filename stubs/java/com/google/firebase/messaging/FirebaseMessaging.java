// Stand-in for Firebase Cloud Messaging, which only talks to Google's servers. The push token
// is made from this install's Parse installation id, so it is made once and kept with the
// install; pushes themselves reach the app as Parse broadcasts.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.parse.ParseInstallation;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // The token is built locally and the task is already complete, whereas Firebase fetches
        // its token from its servers.
        return Tasks.forResult("local-" + ParseInstallation.getCurrentInstallation().getInstallationId());
    }
}
