/*
 * Starts process-wide services when the app launches: preference storage, Parse with its model
 * subclasses and local datastore, a notification channel, analytics and push messaging. The
 * Firebase token arrives asynchronously, and onSuccess then hands it to Parse, so push
 * registration finishes after onCreate returns.
 */
package com.weltatra.app;

import android.app.Application;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.model.GamesUser;
import com.weltatra.app.model.Support;
import com.weltatra.app.model.UserTable2;
import com.weltatra.app.ui.notifications.NotificationHelpers;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.fcm.ParseFCM;

public class MainApplication extends Application implements OnSuccessListener<String> {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStorage.INSTANCE.init(this);
        // Subclasses are registered before Parse.initialize, as the Parse SDK requires, so fetched
        // objects come back as these model types.
        ParseObject.registerSubclass(UserTable2.class);
        ParseObject.registerSubclass(Support.class);
        ParseObject.registerSubclass(Bank.class);
        ParseObject.registerSubclass(Games.class);
        ParseObject.registerSubclass(GamesUser.class);
        ParseObject.registerSubclass(DepositType.class);
        // The Parse SDK needs the local datastore enabled before initialize is called, so this
        // order must stay.
        Parse.enableLocalDatastore(this);
        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(ParseConstant.APP_ID)
                .clientKey(ParseConstant.CLIENT_ID)
                .server(ParseConstant.SERVER_URL)
                .build()
        );

        // Push notifications
        NotificationHelpers.createNotificationChannel(this);
        FirebaseAnalytics.getInstance(this);
        // The token request runs in the background, and this object receives the token in
        // onSuccess only when the request succeeds.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this);
    }

    @Override
    public void onSuccess(String token) {
        // Binds this device's FCM token to the Parse installation so Parse can target pushes to
        // it.
        ParseFCM.register(token);
    }

}
