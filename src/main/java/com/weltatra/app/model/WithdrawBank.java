/*
 * WithdrawBank is a name and value pair whose list is kept as JSON in PreferenceStorage. GetList
 * reads that stored string and parses it with fromJsonList, toJsonList turns a list back into
 * JSON, and FindByValue looks up an entry by its value.
 */
package com.weltatra.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltatra.app.utils.GsonUtils;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WithdrawBank {

    private String name;
    private String value;

    public WithdrawBank(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Goes through fromJsonList, so a parse failure gives an empty list instead of an exception.
     */
    public static List<WithdrawBank> GetList() {
        String json = PreferenceStorage.INSTANCE.getWithdrawBankList();
        return fromJsonList(json);
    }

    public static List<WithdrawBank> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<WithdrawBank>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("WithdrawBank", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    /**
     * Logs the error and returns null if serialization throws.
     */
    public static String toJsonList(List<WithdrawBank> data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<WithdrawBank>>() {
            }.getType();
            return gson.toJson(data, type);
        } catch (Exception ex) {
            Logger.error("WithdrawBank", ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Returns the first bank whose value exactly equals the argument, or null. Each entry needs a
     * non-null value, since equals is called on it. Example: for values X, Y, Y and the argument
     * Y, the second entry is returned.
     */
    public static WithdrawBank FindByValue(String value, List<WithdrawBank> list) {
        for (WithdrawBank withdrawBank : list) {
            if (withdrawBank.getValue().equals(value)) {
                return withdrawBank;
            }
        }
        return null;
    }



}
