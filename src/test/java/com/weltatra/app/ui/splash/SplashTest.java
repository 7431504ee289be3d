/*
 * Exercises the splash screen, which decides whether the app goes on to home. A stored user
 * continues, a suspended one is signed out, a login link asks first, and maintenance or a forced
 * update stop the start. It also drives the login, register and forgot-password dialogs that
 * splash opens, including the backend's checks and the per-number request limits. startSplash
 * waits for the backend's announcement before any test acts, and askForPassword fills in the help
 * dialog.
 */
package com.weltatra.app.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.AppTest;
import com.weltatra.app.Backend;
import com.weltatra.app.R;
import com.weltatra.app.ui.home.HomeActivity;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {

    /**
     * Every test waits here until the announcement text is visible, so the first load has finished
     * before anything is checked or clicked.
     */
    private SplashActivity startSplash(Intent intent) {
        SplashActivity activity = start(SplashActivity.class, intent);
        TextView announcement = activity.findViewById(R.id.announcement_text);
        waitUntil("the splash announcement", () -> announcement.isShown()
                && announcement.getText().toString().equals("Welcome to Weltatra"));
        return activity;
    }

    private SplashActivity startSplash() {
        return startSplash(new Intent(app, SplashActivity.class));
    }

    @Test
    public void splashContinuesWithTheStoredUser() throws Exception {
        signIn(Backend.createUser(false, 0));
        nextStarted(startSplash(), HomeActivity.class);
    }

    @Test
    public void splashSignsOutASuspendedUser() throws Exception {
        // The user is created with true and signed in; splash must show the suspension message and
        // clear the stored user id.
        signIn(Backend.createUser(true, 0));
        startSplash();
        waitUntil("the suspension message", () -> "Your Account Has Been Suspend!".equals(dialogMessage()));
        assertNull(PreferenceStorage.INSTANCE.getUserId());
    }

    @Test
    public void splashSignsInWithTheUserAndPasswordOfALinkOnceTheUserAgrees() throws Exception {
        JSONObject user = Backend.createUser(false, 0);
        Uri link = Uri.parse("weltatra://login?user=" + user.getString("username") + "&pass=" + Backend.PASSWORD);
        SplashActivity activity = startSplash(new Intent(Intent.ACTION_VIEW, link));
        String question = app.getString(R.string.dialog_login_link_content, user.getString("username"));
        waitUntil("the question", () -> question.equals(dialogMessage()));
        // Nothing is signed in while the question is open; only the dialog button signs in and
        // opens home.
        assertNull(PreferenceStorage.INSTANCE.getUserId());
        clickDialogButton();
        nextStarted(activity, HomeActivity.class);
        assertEquals(user.getString("objectId"), PreferenceStorage.INSTANCE.getUserId());
    }

    @Test
    public void maintenanceAndAForcedUpdateStopTheStart() throws Exception {
        // The config changes are undone in finally, so later tests see the normal start even when
        // an assertion fails.
        try {
            Backend.config("maintenanceWeltatra", true);
            startSplash();
            waitUntil("the maintenance dialog",
                    () -> "The app is under maintenance. Please come back later.".equals(dialogMessage()));

            // Maintenance is off but a forced update is on: the dialog's button opens the update
            // page and closes splash.
            Backend.config("maintenanceWeltatra", false);
            Backend.config("versionWeltatra", 55);
            Backend.config("forceUpdateWeltatra", true);
            signIn(Backend.createUser(false, 0));
            SplashActivity activity = startSplash();
            waitUntil("the update dialog", () -> app.getString(R.string.dialog_new_version_content).equals(dialogMessage()));
            clickDialogButton();
            // Only the paths are compared, so query parameters on the page address do not matter.
            assertEquals(Uri.parse("http://127.0.0.1:1337/media/update.html").getPath(),
                    shadowOf(activity).getNextStartedActivity().getData().getPath());
            assertTrue(activity.isFinishing());
        } finally {
            Backend.config("maintenanceWeltatra", false);
            Backend.config("versionWeltatra", 54);
            Backend.config("forceUpdateWeltatra", false);
        }
    }

    private static TextInputLayout input(DialogFragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    @Test
    public void loginChecksTheFieldsThenSignsIn() throws Exception {
        JSONObject user = Backend.createUser(false, 0);
        SplashActivity activity = startSplash();
        click(activity, R.id.splash_login_btn);
        waitUntil("the login dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        TextInputLayout phone = input(login, R.id.login_phone_input);
        TextInputLayout password = input(login, R.id.login_password_input);

        // The checks run in order: a short phone number fails first, then a missing password, then
        // the backend refuses a wrong password, and only a correct pair opens home.
        phone.getEditText().setText("12345");
        login.requireView().findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.error_phone_number), String.valueOf(phone.getError()));

        phone.getEditText().setText(user.getString("username"));
        login.requireView().findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.error_password), String.valueOf(password.getError()));

        password.getEditText().setText("wrong");
        login.requireView().findViewById(R.id.login_btn).performClick();
        waitUntil("the backend's refusal", () -> "Invalid phone number or password".equals(dialogMessage()));

        password.getEditText().setText(Backend.PASSWORD);
        login.requireView().findViewById(R.id.login_btn).performClick();
        nextStarted(activity, HomeActivity.class);
        String userId = user.getString("objectId");
        assertEquals(userId, PreferenceStorage.INSTANCE.getUserId());
        // After sign-in, an installation must join the channel push plus the user id; the test
        // polls for exactly one such installation and treats a failed query as not yet.
        waitUntil("the push channel", () -> {
            try {
                JSONArray installations = Backend.find("_Installation", new JSONObject().put("channels",
                        new JSONObject().put("$all", new JSONArray().put("push" + userId))));
                return installations.length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void registerAsksForActivationOncePerFiveMinutes() throws Exception {
        String phoneNumber = Backend.newPhoneNumber();
        SplashActivity activity = startSplash();
        click(activity, R.id.splash_register_btn);
        waitUntil("the register dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("RegisterFragment") != null);
        DialogFragment register = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RegisterFragment");
        input(register, R.id.register_phone_input).getEditText().setText(phoneNumber);
        // Registering creates the user row already suspended and shows an activation dialog with a
        // contact number.
        register.requireView().findViewById(R.id.register_btn).performClick();

        waitUntil("the activation dialog", () -> app.getString(R.string.dialog_require_activation_with_number_content,
                "+60 12-345 6789").equals(dialogMessage()));
        JSONObject user = Backend.first("UserTable2", "username", phoneNumber);
        assertNotNull(user);
        assertTrue(user.getBoolean("suspend"));

        clickDialogButton();
        // A second register within five minutes is refused with a toast.
        click(activity, R.id.splash_register_btn);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Only one request every 5 minutes"));
    }

    @Test
    public void forgotPasswordIsRecordedOncePerThreeMinutes() throws Exception {
        JSONObject user = Backend.createUser(false, 0);
        SplashActivity activity = startSplash();

        // The backend refuses an unknown number; a known one records a ForgotPassword row and
        // shows a toast; asking again within three minutes shows the time left.
        askForPassword(activity, Backend.newPhoneNumber());
        waitUntil("the unknown number", () -> "This phone number is not registered".equals(dialogMessage()));

        askForPassword(activity, user.getString("username"));
        waitUntil("the request toast", () -> app.getString(R.string.toast_request_progress).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(Backend.first("ForgotPassword", "phoneNumber", user.getString("username")));

        askForPassword(activity, user.getString("username"));
        waitUntil("the time left", () -> String.valueOf(dialogMessage()).startsWith("Only one request every 3 minutes"));
    }

    /**
     * Opens the help dialog, idles so it is showing, types the number into its first text field
     * and presses the positive button.
     */
    private void askForPassword(SplashActivity activity, String phoneNumber) {
        click(activity, R.id.splash_help_btn);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(phoneNumber);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
