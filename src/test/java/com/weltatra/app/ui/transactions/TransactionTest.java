/*
 * Checks that the transaction list loads deposits twenty at a time and colours each row by its
 * status. The test seeds 21 deposits for a new user, opens the list from the home screen and waits
 * for the first page. It then signs out and scrolls to the end, so the next-page request is
 * refused; the refusal is caught as an EventMessage on the bus. After signing back in it scrolls
 * again to get the 21st row, and finally checks that another scroll adds nothing.
 */
package com.weltatra.app.ui.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.weltatra.app.AppTest;
import com.weltatra.app.Backend;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.ui.home.HomeActivity;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TransactionTest extends AppTest {

    @Test
    public void transactionsPageByTwentyAndTakeTheirStatusColours() throws Exception {
        JSONObject user = Backend.createUser(false, 0);
        // Amounts run 100 to 120, so the newest row shows 120. The only pending deposit (i = 0,
        // amount 100, empty remark) is the oldest and lands at row 20 once both pages are in.
        for (int i = 0; i < 21; i++) {
            Backend.create("DepositTransaction", new JSONObject().put("userId", user.getString("objectId"))
                    .put("gameName", "Lucky Slots").put("gameUserName", "slot-user").put("amount", 100 + i)
                    .put("completed", i > 0).put("remark", i > 0 ? "Bonus 10% added" : ""));
        }
        HomeActivity home = startHome(user);
        click(home, R.id.home_transaction);
        TransactionActivity transactions = start(TransactionActivity.class, nextStarted(home, TransactionActivity.class));
        // Twenty rows, not 21, marks the page size, so the 21st deposit can only come from a
        // second request.
        waitUntil("the first page", () -> rowCount(transactions) == 20);

        View newest = row(transactions, 0);
        assertEquals("Deposit Completed", text(newest, R.id.item_type));
        assertEquals("120", text(newest, R.id.item_amount));
        assertEquals(transactions.getColor(R.color.primary_dark), ((TextView) newest.findViewById(R.id.item_type)).getCurrentTextColor());

        RecyclerView list = transactions.findViewById(R.id.single_list);
        // Gives the list a fixed 1080 by 600 size so that scrollBy has a viewport to move; a
        // 100000 pixel scroll then runs to the end of the loaded rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        List<EventMessage> replies = new ArrayList<>();
        // Collects every EventMessage posted while it is registered; the first one should be the
        // reply to the page request made while signed out.
        Object listener = new Object() {
            @Subscribe
            public void onEvent(EventMessage message) {
                replies.add(message);
            }
        };
        EventBus.register(listener);
        // Signing out before the scroll makes the next-page request fail, which replies.get(0)
        // then checks.
        PreferenceStorage.INSTANCE.removeUser();
        list.scrollBy(0, 100000);
        waitUntil("the refused page", () -> !replies.isEmpty());
        EventBus.unregister(listener);
        assertFalse(replies.get(0).isSuccess());

        signIn(user);
        // The list already sits at the end after the refused request, so it is scrolled up and
        // back down to ask for the next page again.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> rowCount(transactions) == 21);
        View oldest = row(transactions, 20);
        assertEquals("Deposit Pending", text(oldest, R.id.item_type));
        assertEquals(Color.MAGENTA, ((TextView) oldest.findViewById(R.id.item_type)).getCurrentTextColor());
        // The pending deposit was created with an empty remark, so its remark view is hidden.
        assertEquals(View.GONE, oldest.findViewById(R.id.item_remark).getVisibility());

        // With all 21 rows loaded, another trip to the end must add no rows; idling the main
        // looper lets any posted work finish before the count is checked.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, rowCount(transactions));
    }
}
