/*
 * Checks that Games, Bank and DepositType survive a round trip through their JSON strings. A Games
 * list is saved to preferences and read back, and a Bank and a DepositType are passed as Bundle
 * strings and rebuilt. The object id, the values fetched from the backend and the fields set only
 * on the client must all come through. The fromJson methods must give null for empty or malformed
 * input.
 */
package com.weltatra.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.weltatra.app.AppTest;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.junit.Test;

import java.util.List;

public class GsonUtilsTest extends AppTest {

    @Test
    public void parseObjectsKeepTheirKeysIdsAndOwnFieldsThroughPreferencesAndArguments() throws Exception {
        Games slots = Games.getQuery().whereEqualTo("gameName", "Lucky Slots").getFirst();
        slots.setUserName("player");
        slots.setPassword("pass");
        // These values are set after the query, so they must survive next to the fields fetched
        // from the backend.
        slots.setAmount(75);
        slots.setSync(true);
        PreferenceStorage.INSTANCE.setDepositGameList(Games.toJsonList(List.of(slots)));
        Games stored = Games.fromJsonList(PreferenceStorage.INSTANCE.getDepositGameList()).get(0);
        assertEquals(slots.getObjectId(), stored.getObjectId());
        // Sort 4, the games-user flag, the maintenance flag and the missing play URL are the
        // values expected from the seeded Lucky Slots record.
        assertEquals(4, stored.getSort());
        assertTrue(stored.getGamesUser());
        assertFalse(stored.isMaintenance());
        assertNull(stored.getPlayUrl());
        assertEquals("player", stored.getUserName());
        assertEquals("pass", stored.getPassword());
        assertEquals(75, stored.getAmount());
        assertTrue(stored.isSync());

        Bundle arguments = new Bundle();
        // The toString of a fetched object is the string that fromJson reads back on the other
        // side.
        arguments.putString("bank", Bank.getQuery().whereEqualTo("bankValue", "MBB").getFirst().toString());
        arguments.putString("type", DepositType.getQuery().whereEqualTo("value", "SOFTPIN").getFirst().toString());
        Bank bank = Bank.fromJson(arguments.getString("bank"));
        assertTrue(bank.isTopUp());
        assertFalse(bank.isInstant());
        assertEquals("5140 1234 5678", bank.getAccountNo());
        DepositType type = DepositType.fromJson(arguments.getString("type"));
        assertTrue(type.isSoftPin());
        assertFalse(type.isTopup());
        assertEquals(10, type.getMinLength());
        assertEquals(16, type.getMaxLength());

        assertNull(Games.fromJson(""));
        assertNull(Bank.fromJson("{not json"));
    }
}
