/*
 * Sends two Parse push broadcasts into the app and checks what the receiver leaves behind: a
 * stored list with the newest first, the last alert as the message, and one system notification
 * each. It then opens the notification screen and deletes the top row by calling the list's swipe
 * callback directly. Both the screen and the stored list must drop that row.
 */
package com.weltatra.app.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.app.AppTest;
import com.weltatra.app.R;
import com.weltatra.app.model.Notification;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

public class NotificationTest extends AppTest {

    /**
     * The action and the com.parse.Data extra carry a Parse push; setPackage keeps the broadcast
     * inside this app, and idling lets the receiver run before the next step.
     */
    private void push(String title, String alert) throws Exception {
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("title", title).put("alert", alert).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesAreStoredNewestFirstShownAndDeletedBySwipe() throws Exception {
        push("Deposit", "Your deposit is completed");
        push("Withdraw", "Your withdrawal is completed");

        List<Notification> stored = Notification.fromJsonList(PreferenceStorage.INSTANCE.getNotification());
        assertEquals(2, stored.size());
        assertEquals("Withdraw", stored.get(0).getMessageTitle());
        assertEquals("Your withdrawal is completed", PreferenceStorage.INSTANCE.getMessage());
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

        NotificationActivity activity = start(NotificationActivity.class, NotificationActivity.newInstance(app));
        assertEquals(2, rowCount(activity));
        assertEquals("Your withdrawal is completed", text(row(activity, 0), R.id.message_text));

        RecyclerView list = activity.findViewById(R.id.single_list);
        // ItemTouchHelper.attachToRecyclerView adds the helper as an item decoration, and it is
        // the list's first one here, so index 0 is the helper.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // mCallback is private with no getter, so it is read by reflection to call onSwiped
        // directly, as a left swipe on row 0 would.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);

        assertEquals(1, rowCount(activity));
        stored = Notification.fromJsonList(PreferenceStorage.INSTANCE.getNotification());
        // Row 0 was the newer Withdraw push, so only Deposit is left.
        assertEquals(List.of("Deposit"), List.of(stored.get(0).getMessageTitle()));
    }
}
