/*
 * Checks the movie feature. An expired user is refused before the player opens. The player walks a
 * JSON catalog of nested lists down to an item and plays it as HLS. The playback fragment accepts
 * a stream address that has only a query and closes the screen when it gets no address. open
 * clicks a row and waits until the list reaches a given length.
 */
package com.weltatra.app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.weltatra.app.AppTest;
import com.weltatra.app.Backend;
import com.weltatra.app.R;
import com.weltatra.app.ui.home.HomeActivity;

import org.junit.Test;

public class PlayerTest extends AppTest {

    @Test
    public void expiredMovieAccessIsRefused() throws Exception {
        // The user is created with a time one minute before now, and the movie button must answer
        // with the expiry message.
        HomeActivity home = startHome(Backend.createUser(false, System.currentTimeMillis() - 60000));
        click(home, R.id.home_movie);
        waitUntil("the expiry message", () -> app.getString(R.string.error_movie_expired).equals(dialogMessage()));
    }

    /**
     * Idles the looper after the click, then polls for expectedRows because the next level arrives
     * after a load.
     */
    private void open(PlayerActivity player, int row, int expectedRows) {
        row(player, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(expectedRows + " rows", () -> rowCount(player) == expectedRows);
    }

    @Test
    public void moviesOpenNestedListsAndPlayAnHlsItem() {
        PlayerActivity player = start(PlayerActivity.class,
                PlayerActivity.newInstance(app, "http://127.0.0.1:1337/media/movies.json", "json"));
        waitUntil("the movie lists", () -> rowCount(player) == 2);
        assertEquals("Movies", text(row(player, 0), R.id.name));

        // Two levels down, each showing two rows, the first row is a playable title.
        open(player, 0, 2);
        open(player, 0, 2);
        assertEquals("Night Run", text(row(player, 0), R.id.item_movie_title));

        row(player, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerView video = player.findViewById(R.id.video_view);
        // The item's media type is HLS, and its address is the sample playlist on the backend's
        // own server, made by replacing /parse in Backend.SERVER.
        assertEquals(MimeTypes.APPLICATION_M3U8,
                video.getPlayer().getCurrentMediaItem().localConfiguration.mimeType);
        assertEquals(Backend.SERVER.replace("/parse", "/media/sample.m3u8"),
                String.valueOf(video.getPlayer().getCurrentMediaItem().localConfiguration.uri));
    }

    @Test
    public void thePlayerTakesAnAddressWithoutAPathAndClosesWithoutOne() {
        PlayerActivity player = start(PlayerActivity.class,
                PlayerActivity.newInstance(app, Backend.SERVER.replace("/parse", "/media/movies.json"), "json"));
        Bundle stream = new Bundle();
        // The address has no path, only an extension query, and the fragment still picks the HLS
        // type from it.
        stream.putString(PlayerFragment.EXTRA_VIDEO_URL, Backend.SERVER.replace("/parse", "/?extension=m3u8"));
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(stream);
        player.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commitNow();
        PlayerView video = player.findViewById(R.id.video_view);
        assertEquals(MimeTypes.APPLICATION_M3U8,
                video.getPlayer().getCurrentMediaItem().localConfiguration.mimeType);

        // A fragment with no arguments has no video address, and the activity finishes.
        player.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new PlayerFragment()).commitNow();
        assertTrue(player.isFinishing());
    }
}
