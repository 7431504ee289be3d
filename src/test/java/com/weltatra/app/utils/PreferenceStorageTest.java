/*
 * Checks what removeUser clears and what it keeps. After signing in and storing one of each kind
 * of value, signing out must drop the user id, games object id, notifications, support id and
 * saved withdraw account. The announcement, the movie VIP flag and expiry, and the withdraw bank
 * list must stay.
 */
package com.weltatra.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weltatra.app.AppTest;
import com.weltatra.app.Backend;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.junit.Test;

import java.util.Date;

public class PreferenceStorageTest extends AppTest {

    @Test
    public void signingOutKeepsTheAnnouncementMovieAccessAndWithdrawBanks() throws Exception {
        PreferenceStorage storage = PreferenceStorage.INSTANCE;
        signIn(Backend.createUser(false, 0));
        storage.setAnnouncement("Announcement");
        storage.setMovie(true, new Date(123456789L));
        storage.setWithdrawBankList("[{\"name\":\"Maybank\",\"value\":\"MBB\"}]");
        storage.setWithdrawInformation("MBB", "Holder", "123");
        storage.setNotification("[]");

        storage.removeUser();

        assertNull(storage.getUserId());
        assertNull(storage.getGamesObjectId());
        assertNull(storage.getNotification());
        // Cleared string settings read back as empty strings, while the ids and notifications read
        // back as null.
        assertEquals("", storage.getSupportId());
        assertEquals("", storage.getWithdrawAccountNo());
        assertEquals("Announcement", storage.getAnnouncement());
        // The expiry is stored from a Date and read back as its millisecond value.
        assertEquals(123456789L, storage.getMovieExpired());
        assertEquals(Boolean.TRUE, storage.getMovieVIP());
        assertEquals("[{\"name\":\"Maybank\",\"value\":\"MBB\"}]", storage.getWithdrawBankList());
    }
}
