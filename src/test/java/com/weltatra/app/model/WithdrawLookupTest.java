/*
 * Exercises the lookups on WithdrawAccount and WithdrawBank: picking the selected account and
 * matching bank codes exactly and case-sensitively on parsed accounts, and reading bank lists back
 * from preferences, where JSON that cannot be parsed yields an empty list.
 */
package com.weltatra.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltatra.app.AppTest;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.junit.Test;

import java.util.List;

public class WithdrawLookupTest extends AppTest {

    @Test
    public void accountsAndBanksAreFoundByTheirKeys() {
        List<WithdrawAccount> accounts = WithdrawAccount.fromJsonList("["
                + "{\"name\":\"N\",\"bank_code\":\"PBB\"},"
                + "{\"name\":\"A\",\"bank_code\":\"MBB\",\"selected\":false},"
                + "{\"name\":\"B\",\"bank_code\":\"CIMB\",\"selected\":true},"
                + "{\"name\":\"C\",\"bank_code\":\"ADD\",\"selected\":true}]");
        // Both B and C are selected and B is returned, so the first selected entry in list order
        // wins.
        assertEquals("B", WithdrawAccount.FindBySelected(accounts).getName());
        // toString of the found account gives its name, here C.
        assertEquals("C", WithdrawAccount.FindByBankCode("ADD", accounts).toString());
        // Lower-case "add" finds nothing, so the bank-code match is case-sensitive.
        assertNull(WithdrawAccount.FindByBankCode("add", accounts));
        // In the first two entries selected is missing or false, so no account is found.
        assertNull(WithdrawAccount.FindBySelected(accounts.subList(0, 2)));

        PreferenceStorage.INSTANCE.setWithdrawBankList(WithdrawBank.toJsonList(
                List.of(new WithdrawBank("Maybank", "MBB"), new WithdrawBank("CIMB Bank", "CIMB"))));
        List<WithdrawBank> banks = WithdrawBank.GetList();
        assertEquals("CIMB Bank", WithdrawBank.FindByValue("CIMB", banks).getName());
        assertNull(WithdrawBank.FindByValue("PBB", banks));

        // Invalid JSON in preferences gives an empty list rather than an exception.
        PreferenceStorage.INSTANCE.setWithdrawBankList("not json");
        assertTrue(WithdrawBank.GetList().isEmpty());
    }
}
