/*
 * Registers an Otto subscriber on the app's EventBus for each test and collects every EventMessage
 * into events. only asserts exactly one failed message of the given type and removes it, so the
 * next call starts from an empty list. The tests cover input checks, attempt timers stored in
 * preferences, and a user fetch on a deleted row versus a network failure.
 */
package com.weltatra.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.parse.ParseTestReset;
import com.squareup.otto.Subscribe;
import com.weltatra.app.Backend;
import com.weltatra.app.AppTest;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Games;
import com.weltatra.app.prefix.DepositMethod;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ParseApiTest extends AppTest {

    private final List<EventMessage> events = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onEvent(EventMessage message) {
            events.add(message);
        }
    };

    @Before
    public void listen() {
        EventBus.register(listener);
    }

    @After
    public void stopListening() {
        // Unregistering stops this test's list from receiving posts after the test ends.
        EventBus.unregister(listener);
    }

    private EventMessage only(EventType type) {
        assertEquals(1, events.size());
        EventMessage message = events.remove(0);
        assertEquals(type, message.getType());
        assertFalse(message.isSuccess());
        return message;
    }

    @Test
    public void missingParametersAreRefusedBeforeTheBackend() {
        ParseApi.INSTANCE.login("0123456789", "");
        // events is read right after each call without waiting, so these input checks post their
        // failures synchronously.
        assertEquals("Invalid params", only(EventType.LOGIN).getErrorMessage());
        ParseApi.INSTANCE.registerUser("");
        // An empty phone number reports timeLeft -1 rather than an error text.
        assertEquals(-1L, only(EventType.REGISTER).getTimeLeft());
        ParseApi.INSTANCE.forgotPassword(null);
        assertEquals("Invalid params", only(EventType.FORGOT_PASSWORD).getErrorMessage());
        ParseApi.INSTANCE.updateUser();
        assertEquals("Invalid user", only(EventType.FETCH_USER).getErrorMessage());
        // Each deposit and withdraw call here is given null or empty fields and must post its
        // failure before any request.
        ParseApi.INSTANCE.submitDeposit(new Games(), DepositMethod.CASH_DEPOSIT, null, null, null);
        only(EventType.DEPOSIT);
        ParseApi.INSTANCE.submitInstantDeposit(new Games(), null, null, null, null);
        only(EventType.DEPOSIT_INSTANT);
        ParseApi.INSTANCE.submitSoftPinDeposit(new Games(), null, "1234567890");
        only(EventType.DEPOSIT_SOFT_PIN);
        ParseApi.INSTANCE.submitWithdraw(new Games(), "MBB", "Holder", "");
        only(EventType.WITHDRAW);
    }

    @Test
    public void repeatedRequestsWaitOutTheirAttemptTime() {
        long now = System.currentTimeMillis();
        // The last register attempt is set one minute in the past. If the attempt time were 240000
        // ms, about 180000 would remain, inside the asserted range.
        PreferenceStorage.INSTANCE.setRegisterTime(now - 60000);
        ParseApi.INSTANCE.registerUser("0123456789");
        long registerLeft = only(EventType.REGISTER).getTimeLeft();
        assertTrue(registerLeft > ApplicationConstant.DEFAULT_REGISTER_ATTEMPT - 70000 && registerLeft <= 240000);

        // Same check for the forgot-password timer. With a 120000 ms attempt time, about 60000
        // would remain.
        PreferenceStorage.INSTANCE.setForgotPasswordTime(now - 60000);
        ParseApi.INSTANCE.forgotPassword("0123456789");
        long forgotLeft = only(EventType.FORGOT_PASSWORD).getTimeLeft();
        assertTrue(forgotLeft > ApplicationConstant.DEFAULT_FORGOT_PASSWORD_ATTEMPT - 70000 && forgotLeft <= 120000);
    }

    @Test
    public void aDeletedUserIsSignedOutButAFailedFetchKeepsTheUser() throws Exception {
        JSONObject deleted = Backend.createUser(false, 0);
        signIn(deleted);
        // The master key deletes the row behind the signed-in user, so the app's fetch finds
        // nothing.
        Backend.request("DELETE", "/classes/UserTable2/" + deleted.getString("objectId"), null);
        ParseApi.INSTANCE.updateUser();
        // The fetch runs in the background, so the test waits for its event instead of reading
        // events at once.
        waitUntil("the fetch", () -> !events.isEmpty());
        only(EventType.FETCH_USER);
        // The deleted row signs the user out, and the stored user id is cleared.
        assertNull(PreferenceStorage.INSTANCE.getUserId());

        JSONObject user = Backend.createUser(false, 0);
        signIn(user);
        // The fetch now fails on the network; resetParse brings the server back after the test.
        ParseTestReset.goOffline();
        ParseApi.INSTANCE.updateUser();
        waitUntil("the failed fetch", () -> !events.isEmpty());
        only(EventType.FETCH_USER);
        // A failed fetch keeps the stored user id, unlike the deleted row above.
        assertEquals(user.getString("objectId"), PreferenceStorage.INSTANCE.getUserId());
    }
}
