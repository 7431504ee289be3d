/*
 * Base class for the Robolectric tests. Before each test it takes the application and grants
 * network-state permission. After each test it tears down every activity opened through start and
 * resets Parse's statics, so no state carries into the next test. The UI helpers lean on
 * waitUntil, which idles the main looper, and read results from views, dialogs and preferences.
 */
package com.weltatra.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseTestReset;
import com.weltatra.app.ui.home.HomeActivity;
import com.weltatra.app.model.UserTable2;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test in the app as Robolectric starts it (MainApplication from the manifest),
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    /**
     * Every controller returned by start is kept here, so resetParse can run its lifecycle to the
     * end.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void grantNetworkState() {
        app = RuntimeEnvironment.getApplication();
        // Granted in @Before, so the permission holds before any test code starts an activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void resetParse() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Pauses, stops and destroys in the real lifecycle order. A controller that throws
                // is skipped, so the remaining activities still close.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Parse is reset only after every activity is destroyed, so none of them is still using
        // the SDK's statics.
        ParseTestReset.reset();
    }

    /**
     * Runs the main looper (where Parse delivers its callbacks) until the condition holds.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // 20-second budget. Each round idles the main looper for 100 ms, checks the condition,
        // then sleeps 20 ms so work on other threads, such as Parse network calls, can finish.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Signs the new backend user in as the app stores it after a login.
     */
    protected void signIn(JSONObject user) throws Exception {
        // Fetches the UserTable2 row by id with a blocking get on the query from
        // UserTable2.getQuery, then stores it through PreferenceStorage.
        UserTable2 table = UserTable2.getQuery().get(user.getString("objectId"));
        PreferenceStorage.INSTANCE.setUser(table);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a clear message on a missing or hidden view instead of clicking nothing.
        assertTrue("view is shown", view != null && view.isShown());
        view.performClick();
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root is tested first, then each child in order. The first
        // match wins, and null means no match anywhere.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The next activity that the activity starts: of that type, or any when type is null.
     */
    protected static Intent nextStarted(Activity activity, Class<?> type) {
        // A one-element array lets the lambda pass the intent back out.
        Intent[] found = new Intent[1];
        waitUntil((type == null ? "an activity" : type.getSimpleName()) + " to start", () -> {
            // getNextStartedActivity removes each intent from the queue, so started intents of
            // other types are dropped while waiting.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && (type == null || intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName()))) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Lays the list out on a phone-sized screen and returns row i's view.
     */
    protected static View row(Activity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.single_list);
        // Exact 1080x4000 px measure specs give the list room to bind its rows.
        // findViewHolderForAdapterPosition only finds rows that are laid out, so a row beyond that
        // height fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        assertTrue("row " + i + " is shown", holder != null);
        return holder.itemView;
    }

    /**
     * Pulls the screen's list down as a swipe does. The main thread stays free while the refresh
     * runs, and the refresh ends with the spinner stopped.
     */
    protected static void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.simpleSwipeRefreshLayout);
        // The refresh listener is read by reflection because SwipeRefreshLayout does not make it
        // public. Calling it directly mimics the swipe without any touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // If the spinner is still on right after onRefresh returns, the work left the main thread;
        // a refresh that finished synchronously would already have stopped it.
        assertTrue("the refresh leaves the main thread free", refresh.isRefreshing());
        waitUntil("the refresh", () -> !refresh.isRefreshing());
    }

    protected static int rowCount(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.single_list);
        // A list with no adapter counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static String text(View root, int id) {
        // String.valueOf keeps a null text from becoming a NullPointerException.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Signs the user in and opens home, which loads the user's data into preferences.
     */
    protected HomeActivity startHome(JSONObject user) throws Exception {
        signIn(user);
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Home counts as loaded once deposit types are in preferences and a dialog has been shown
        // and then dismissed.
        waitUntil("home to load", () -> PreferenceStorage.INSTANCE.getDepositTypeList() != null
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    /**
     * Clicks the positive button of the dialog on screen and runs what it posts.
     */
    protected static void clickDialogButton() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The click's handlers are posted to the main looper, so idle runs them before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or it is hidden, and also when the dialog has no
        // android.R.id.message view.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }
}
