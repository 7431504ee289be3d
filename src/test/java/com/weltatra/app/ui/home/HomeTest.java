/*
 * Checks the home screen and the screens it opens against the test backend. It covers what home
 * stores in PreferenceStorage after loading a user, and that the message banner's timer thread
 * lives only as long as the screen. It also covers the bank list with its offline refresh and copy
 * button, and the games list with its download, launch and play actions. Each test creates its own
 * user through Backend and starts home with it. Later screens are started from the intents that
 * home or games recorded.
 */
package com.weltatra.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.parse.ParseTestReset;
import com.weltatra.app.AppTest;
import com.weltatra.app.Backend;
import com.weltatra.app.R;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.ui.banks.BankActivity;
import com.weltatra.app.ui.games.GamesActivity;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class HomeTest extends AppTest {

    @Test
    public void homeLoadsTheUsersSupportBanksGamesAndDepositTypes() throws Exception {
        JSONObject user = Backend.createUser(false, 0);
        // The message written on the user row before home opens is what the banner shows.
        Backend.update("UserTable2", user.getString("objectId"), new JSONObject().put("message", "Hello from support"));
        String phone = user.getString("username");
        HomeActivity home = startHome(user);

        assertEquals("Hello from support", text(home.getWindow().getDecorView(), R.id.message_text));
        assertEquals("Weltatra Support", PreferenceStorage.INSTANCE.getSupportText());

        // Each game is flattened to name:username:password. The expected list shows that each game
        // builds its login from the phone number differently: a slot- prefix, rl with a trailing
        // x, po, or the bare number. Each also uses either its own password or one made from the
        // shared test password.
        List<String> games = new ArrayList<>();
        for (Games game : Games.fromJsonList(PreferenceStorage.INSTANCE.getDepositGameList())) {
            games.add(game.getGameName() + ":" + game.getUserName() + ":" + game.getPassword());
        }
        assertEquals(List.of("Lucky Slots:slot-" + phone + ":slot-pass",
                "Royal Live:rl" + phone + "x:Rl" + Backend.PASSWORD,
                "Play Online:po" + phone + ":" + Backend.PASSWORD,
                "Old Casino:" + phone + ":" + Backend.PASSWORD), games);

        List<String> types = new ArrayList<>();
        for (DepositType type : DepositType.fromJsonList(PreferenceStorage.INSTANCE.getDepositTypeList())) {
            types.add(type.getValue());
        }
        assertEquals(List.of("TOPUP", "INSTANT", "SOFTPIN", "CARD"), types);

        click(home, R.id.home_play_now);
        nextStarted(home, GamesActivity.class);
        click(home, R.id.home_help);
        // Help opens the support page on the local media server as the next started activity's
        // data.
        assertEquals("http://127.0.0.1:1337/media/support.html",
                String.valueOf(shadowOf(home).getNextStartedActivity().getData()));
    }

    /**
     * java.util.Timer names its thread Timer- plus a serial number when no name is given; a set of
     * those lets a test subtract the ones already running.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void theMessageBannerStopsWithItsScreen() throws Exception {
        signIn(Backend.createUser(false, 0));
        // Taking the set before and after setup isolates the threads this screen started, and
        // exactly one must appear.
        Set<Thread> before = timers();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Set<Thread> banner = timers();
        banner.removeAll(before);
        assertEquals(1, banner.size());
        // Home has finished loading once the latest dialog exists and is no longer showing, so it
        // is not torn down mid-load.
        waitUntil("home to load", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // After the full pause, stop and destroy sequence the timer thread itself must end, not
        // merely stop firing.
        home.pause().stop().destroy();
        waitUntil("the banner's timer to end", () -> !banner.iterator().next().isAlive());
    }

    @Test
    public void banksListsTheTopUpBanksAndCopiesTheirNumbers() throws Exception {
        HomeActivity home = startHome(Backend.createUser(false, 0));
        click(home, R.id.home_bank);
        BankActivity banks = start(BankActivity.class, nextStarted(home, BankActivity.class));

        assertEquals(2, rowCount(banks));
        // The bank list is kept in PreferenceStorage; a failed offline refresh must leave both it
        // and the two rows untouched.
        String stored = PreferenceStorage.INSTANCE.getDepositBankList();
        ParseTestReset.goOffline();
        pullToRefresh(banks);
        assertNotNull("the failure is shown", dialogMessage());
        ParseTestReset.goOnline();
        assertEquals(2, rowCount(banks));
        assertEquals(stored, PreferenceStorage.INSTANCE.getDepositBankList());
        View maybank = row(banks, 0);
        assertEquals("Maybank", text(maybank, R.id.bank_name));
        maybank.findViewById(R.id.bank_acc_no_copy_btn).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copy button puts the account number on the clipboard as digits with no spaces.
        assertEquals("514012345678", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void playShowsTheLogInsAndOpensTheGames() throws Exception {
        JSONObject user = Backend.createUser(false, 0);
        HomeActivity home = startHome(user);
        click(home, R.id.home_play_now);
        GamesActivity games = start(GamesActivity.class, nextStarted(home, GamesActivity.class));

        // The row is checked after a refresh, which shows the user's slot- login.
        pullToRefresh(games);
        View slots = row(games, 0);
        assertEquals("slot-" + user.getString("username"), text(slots, R.id.game_username));
        // With no game app installed, this button opens a download page for the game. Once the
        // package is installed, the same button starts that package with the login and password in
        // the link.
        slots.findViewById(R.id.game_download_slot_text).performClick();
        Intent download = shadowOf(games).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1337/media/download.html?game=slot", String.valueOf(download.getData()));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.luckyslots";
        shadowOf(app.getPackageManager()).installPackage(installed);
        slots.findViewById(R.id.game_download_slot_text).performClick();
        Intent launch = shadowOf(games).getNextStartedActivity();
        assertEquals("com.example.luckyslots", launch.getPackage());
        assertEquals("luckyslots://login?user=slot-" + user.getString("username") + "&pass=slot-pass",
                String.valueOf(launch.getData()));

        // Row 2 is Play Online, whose visible play button opens a web page keyed by the user's
        // objectId.
        View online = row(games, 2);
        assertEquals(View.VISIBLE, online.findViewById(R.id.btn_play_now).getVisibility());
        online.findViewById(R.id.btn_play_now).performClick();
        assertEquals("http://127.0.0.1:1337/media/play.html?objectId=" + user.getString("objectId"),
                String.valueOf(shadowOf(games).getNextStartedActivity().getData()));
    }
}
