// Stand-in for the Parse SDK's FCM module (com.parse.fcm), which no registry here serves. It
// does the module's one job that the app calls: store the push token on this installation.
package com.parse.fcm;

import com.parse.ParseInstallation;

public final class ParseFCM {

    private ParseFCM() {
    }

    /**
     * Puts the token on the current installation and saves it to the backend in the background.
     */
    public static void register(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.setDeviceToken(token);
        installation.setPushType("gcm");
        installation.saveInBackground();
    }
}
