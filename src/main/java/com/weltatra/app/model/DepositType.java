/*
 * DepositType mirrors the Parse "DepositType" class, and each getter reads one key from the
 * underlying ParseObject. Static helpers give a network-only query and convert between objects,
 * lists and JSON through GsonUtils. On failure they log the error and return null or an empty
 * list. isTopup and isInstant derive their flag from the stored value string rather than from
 * boolean keys.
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

@ParseClassName("DepositType")
public class DepositType extends ParseObject {

    public static ParseQuery<DepositType> getQuery() {
        return ParseQuery.getQuery(DepositType.class).setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
    }

    /**
     * Empty or null input and malformed JSON both yield null, and the syntax error is logged
     * first.
     */
    public static DepositType fromJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            try {
                Gson gson = GsonUtils.getGson();
                return gson.fromJson(data, DepositType.class);
            } catch (JsonSyntaxException e) {
                Logger.error("DepositType", e.getMessage(), e);
            }
        }
        return null;
    }

    public static List<DepositType> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<DepositType>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("DepositType", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    /**
     * If serialization throws, the error is logged and null is returned, so callers must handle a
     * missing string.
     */
    public static String toJsonList(List<DepositType> data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<DepositType>>() {
            }.getType();
            return gson.toJson(data, type);
        } catch (Exception ex) {
            Logger.error("DepositType", ex.getMessage(), ex);
            return null;
        }
    }

    public DepositType() {
    }

    public String getIconsUrl() {
        return getString("iconUrl");
    }

    public String getSampleUrl() {
        return getString("sampleUrl");
    }

    public String getName() {
        return getString("name");
    }

    public String getValue() {
        return getString("value");
    }

    public Boolean isMaintenance() {
        return getBoolean("maintenance");
    }

    public String getMaintenanceMessage() {
        return getString("maintenanceMessage");
    }

    public Boolean isSoftPin()
    {
        return getBoolean("isSoftPin");
    }

    public Boolean isTopup()
    {
        // The match is exact and case-sensitive: a value of "TOPUP" gives true, while "topup"
        // gives false. The value field must be set, since equals is called on it.
        return getValue().equals("TOPUP");
    }

    public Boolean isInstant()
    {
        return getValue().equals("INSTANT");
    }

    /**
     * Together with getMaxLength, this reads the length bounds stored for the deposit type as
     * plain ints. This class only reads them and enforces nothing.
     */
    public int getMinLength()
    {
        return getInt("minLength");
    }

    public int getMaxLength()
    {
        return getInt("maxLength");
    }

    public Boolean getActive()
    {
        return getBoolean("active");
    }

    public int getSort()
    {
        return getInt("sort");
    }

    public String toString() {
        Gson gson = GsonUtils.getGson();
        return gson.toJson(this);
    }
}
