/*
 * WithdrawAccount is a payout account that Gson parses from JSON, identified by a bank code and
 * carrying a selected flag. The static finders walk a list and return the first match or null.
 */
package com.weltatra.app.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.weltatra.app.utils.GsonUtils;
import com.weltatra.app.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WithdrawAccount {

    @SerializedName("name")
    private String name;

    @SerializedName("bank_code")
    private String bankCode;

    @SerializedName("account_name")
    private String accountName;

    @SerializedName("account_no")
    private String accountNo;

    /**
     * The flag is a boxed Boolean, so an absent selected key stays null instead of defaulting to
     * false.
     */
    @SerializedName("selected")
    private Boolean selected;

    public String getName() {
        return name;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public Boolean getSelected() {
        return selected;
    }

    /**
     * Parse errors are logged and produce a new empty list.
     */
    public static List<WithdrawAccount> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<WithdrawAccount>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("WithdrawAccount", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first account flagged selected, or null if none is; an account without the
     * flag is not selected. When several are flagged, list order decides.
     */
    public static WithdrawAccount FindBySelected(List<WithdrawAccount> list) {
        for (WithdrawAccount withdrawAccount : list) {
            if (Boolean.TRUE.equals(withdrawAccount.getSelected())) {
                return withdrawAccount;
            }
        }
        return null;
    }

    /**
     * Scans the list in order and returns the first account whose bank code exactly equals the
     * argument, or null when none does. Each entry must have a bank code, since equals is called
     * on it, while a null argument simply matches nothing. Example: for codes A, B, B and the
     * argument B, the second entry is returned.
     */
    public static WithdrawAccount FindByBankCode(String bankCode, List<WithdrawAccount> list) {
        for (WithdrawAccount withdrawAccount : list) {
            if (withdrawAccount.getBankCode().equals(bankCode)) {
                return withdrawAccount;
            }
        }
        return null;
    }

    /**
     * The display text is the name, which is null when the JSON had no name.
     */
    @Override
    public String toString() {
        return name;
    }
}
