/*
 * Handles incoming Parse push messages by reading a title and an alert text from the push payload,
 * falling back to the app name for either. It puts the result at the head of the saved
 * notification list in PreferenceStorage, stores the message separately, and posts a system
 * notification on CHANNEL_ID through NotificationHelpers. Because super.onPushReceive is not
 * called, the base receiver's own notification handling is replaced by this one.
 */
package com.weltatra.app.ui.notifications;

import android.content.Context;
import android.content.Intent;

import com.weltatra.app.R;
import com.weltatra.app.model.Notification;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParsePushBroadcastReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ParsePushBroadcastReceiver {

    private static final String KEY_PUSH_DATA = "com.parse.Data";
    /**
     * Shared with NotificationHelpers, which creates the channel under this same ID.
     */
    static final String CHANNEL_ID = "CHANNEL";

    private final int NOTIFICATION_ID = new Random().nextInt();

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // The saved list is read before the payload is parsed, so the new entry can be placed in
        // front of every older one.
        List<Notification> list = Notification.fromJsonList(PreferenceStorage.INSTANCE.getNotification());

        String title = context.getString(R.string.app_name);
        String message = context.getString(R.string.app_name);

        try {
            JSONObject jo = getPushData(intent);
            Iterator<String> iter = jo.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Each key is read as a string; only "title" and "alert" are used, and any other
                // keys are ignored.
                String val = jo.getString(key);

                if (key.equals("title")) {
                    title = val;
                }

                if (key.equals("alert")) {
                    message = val;
                }
            }
        } catch (JSONException e) {
            // A parse failure stops the loop; values read before it are kept, and the rest fall
            // back to the app name.
            e.printStackTrace();
        }

        /* Notification */
        list.add(0, new Notification(title, message, System.currentTimeMillis()));
        // Index 0 keeps the saved list newest first, which is the order the notification screen
        // shows.
        PreferenceStorage.INSTANCE.setNotification(Notification.toJsonList(list));
        PreferenceStorage.INSTANCE.setMessage(message);

        NotificationHelpers.createNotification(context, CHANNEL_ID, title, message);


    }
}
