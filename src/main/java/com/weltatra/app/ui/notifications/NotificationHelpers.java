/*
 * Posts system notifications that open the notification list screen, and registers the one channel
 * they are posted on. createNotificationChannel must run before a notification posted on
 * NotificationReceiver.CHANNEL_ID can appear on API 26 and later. createNotification builds a tap
 * action that opens NotificationActivity with its parent stack, shows the title and full message
 * in an expanded big-text style, and posts it under an ID taken from the clock.
 */
package com.weltatra.app.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.weltatra.app.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelpers {

    private Boolean checkGooglePlayServices(Context context) {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(context);

        return (result == ConnectionResult.SUCCESS);
    }

    public static void createNotification(Context context, String channelId, String title, String message) {

        // The millisecond clock is cast to int, keeping only its low 32 bits, so notifications
        // posted in different milliseconds get different IDs and appear side by side instead of
        // replacing each other; two posts in the same millisecond share an ID and the second
        // replaces the first.
        final int NOTIFICATION_ID = (int) System.currentTimeMillis();


        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the activity's declared parent activities below it, so Back from the opened list
        // leads into the app rather than straight out.
        stackBuilder.addNextIntentWithParentStack(intent);

        // Every notification uses request code 0, so they share one PendingIntent whose extras
        // FLAG_UPDATE_CURRENT refreshes; FLAG_IMMUTABLE is required for PendingIntents when
        // targeting API 31 or later.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );


        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(title);
        bigText.bigText(message);

        // Collapsed, the notification shows the title and the single-line content text; expanded,
        // the big-text style shows the whole message. Auto-cancel removes it from the shade once
        // it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setStyle(bigText);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Safe to call repeatedly: creating a channel whose ID already exists keeps the user's
     * settings for it.
     */
    public static void createNotificationChannel(Context context) {
        // Channels exist only from API 26. NotificationReceiver posts on this same CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager =
                    context.getSystemService(NotificationManager.class);

            List<NotificationChannel> notificationChannelList = new ArrayList<>();

            /* Chanel */
            NotificationChannel mLetNetAlerts = new NotificationChannel(
                    NotificationReceiver.CHANNEL_ID,
                    context.getString(R.string.app),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // Vibration, lights and badge are defaults only for a newly created channel; the user
            // can change them afterwards.
            mLetNetAlerts.enableVibration(true);
            mLetNetAlerts.enableLights(true);
            mLetNetAlerts.setShowBadge(true);
            notificationChannelList.add(mLetNetAlerts);

            mNotificationManager.createNotificationChannels(notificationChannelList);

        }
    }
}
