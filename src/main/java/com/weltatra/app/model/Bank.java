/*
 * Bank mirrors the "Bank" class stored on the Parse server, and each getter reads one attribute by
 * key from the ParseObject it extends. getQuery builds a network-only query for these rows.
 * fromJson, fromJsonList and toJsonList convert between Bank objects and JSON through the shared
 * Gson from GsonUtils; on failure they log the error and return a fallback value. filter is a
 * generic list helper that the nested Predicate interface drives.
 */
package com.weltatra.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.weltatra.app.utils.GsonUtils;
import com.weltatra.app.utils.Logger;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@ParseClassName("Bank")
public class Bank extends ParseObject {

    /**
     * NETWORK_ONLY makes each find on this query go to the server instead of a local cache.
     */
    public static ParseQuery<Bank> getQuery() {
        return ParseQuery.getQuery(Bank.class).setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
    }

    /**
     * Returns null both for a null or empty string and for malformed JSON. Only
     * JsonSyntaxException is caught, and it is logged first.
     */
    public static Bank fromJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            try {
                Gson gson = GsonUtils.getGson();
                return gson.fromJson(data, Bank.class);
            } catch (JsonSyntaxException e) {
                Logger.error("Bank", e.getMessage(), e);
            }
        }
        return null;
    }

    public static List<Bank> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Bank
            // elements rather than untyped maps.
            Type type = new TypeToken<List<Bank>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("Bank", ex.getMessage(), ex);
        }
        // Reached only after an exception, and it hands back a new empty list.
        return new ArrayList<>();
    }

    public static String toJsonList(List<Bank> data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<Bank>>() {
            }.getType();
            return gson.toJson(data, type);
        } catch (Exception ex) {
            Logger.error("Bank", ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Builds a new list that holds the items for which predicate.apply is true, in their original
     * order, and leaves the input list unchanged. Example: for items a, b, c and a predicate true
     * for a and c, the result is a, c.
     */
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T t : list) {
            if (predicate.apply(t)) {
                result.add(t);
            }
        }
        return result;
    }

    public interface Predicate<T> {
        boolean apply(T type);
    }

    public Bank() {
    }
    public String getIconsUrl()
    {
        return getString("iconUrl");
    }

    public String getBankName()
    {
        return getString("bankName");
    }

    public String getBankValue()
    {
        return getString("bankValue");
    }

    public String getAccountName()
    {
        return getString("accountName");
    }

    public String getAccountNo()
    {
        return getString("accountNo");
    }

    public Boolean isMaintenance()
    {
        return getBoolean("maintenance");
    }

    public String getMaintenanceMessage()
    {
        return getString("maintenanceMessage");
    }

    public Boolean isTopUp()
    {
        return getBoolean("isTopUp");
    }

    public Boolean isInstant()
    {
        return getBoolean("isInstant");
    }

    public Boolean getActive()
    {
        return getBoolean("active");
    }

    public String toString() {
        Gson gson = GsonUtils.getGson();
        return gson.toJson(this);
    }
}
