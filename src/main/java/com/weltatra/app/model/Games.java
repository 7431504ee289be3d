/*
 * Games holds two kinds of state. Attributes of the Parse "Games" class are read by key from the
 * ParseObject: names, URLs, package names, login prefixes and suffixes, and maintenance flags.
 * Plain Java fields hold an amount, user name, password and sync flag that callers set on the
 * object. The static helpers match the other models: a network-only query, plus Gson conversion
 * through GsonUtils that logs failures and falls back.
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

@ParseClassName("Games")
public class Games extends ParseObject {

    public static ParseQuery<Games> getQuery() {
        return ParseQuery.getQuery(Games.class).setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
    }

    /**
     * Returns null for null or empty input and for malformed JSON, and logs only the syntax error.
     */
    public static Games fromJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            try {
                Gson gson = GsonUtils.getGson();
                return gson.fromJson(data, Games.class);
            } catch (JsonSyntaxException e) {
                Logger.error("Games", e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Any exception during parsing is logged and answered with a new empty list.
     */
    public static List<Games> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<Games>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("Games", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    /**
     * Serializes the list with its full generic type, and on failure logs the error and returns
     * null.
     */
    public static String toJsonList(List<Games> data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<Games>>() {
            }.getType();
            return gson.toJson(data, type);
        } catch (Exception ex) {
            Logger.error("Games", ex.getMessage(), ex);
            return null;
        }
    }

    public Games() {
    }

    /**
     * These four fields live only in this Java object: their setters assign the fields and never
     * call put, so they stay apart from the Parse attributes that the getters read. amount starts
     * at 0 and sync at false.
     */
    private int amount = 0;
    private String userName;
    private String password;
    private boolean sync = false;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getGameName() {
        return getString("gameName");
    }

    public int getSort()
    {
        return getInt("sort");
    }

    public String getSlotUrl() {
        return getString("slotUrl");
    }

    public String getSlotPkg() {
        return getString("slotPkg");
    }

    public String getSlotAutoLogin() {
        return getString("slotAutoLogin");
    }

    public String getLiveUrl() {
        return getString("liveUrl");
    }

    public String getLivePkg() {
        return getString("livePkg");
    }

    public String getLiveAutoLogin() {
        return getString("liveAutoLogin");
    }

    public String getDesktopUrl() {
        return getString("desktopUrl");
    }

    public String getPlayUrl() {
        return getString("playUrl");
    }

    public String getIconsUrl() {
        return getString("iconUrl");
    }

    /**
     * The login and password prefixes and suffixes are returned exactly as stored, and callers
     * combine them with a user name.
     */
    public String getLoginPrefix() {
        return getString("loginPrefix");
    }

    public String getLoginSuffix() {
        return getString("loginSuffix");
    }

    public String getPassPrefix() {
        return getString("passPrefix");
    }

    public Boolean getGamesUser() {
        return getBoolean("gamesUser");
    }

    public Boolean isMaintenance() {
        return getBoolean("maintenance");
    }

    public String getMaintenanceMessage() {
        return getString("maintenanceMessage");
    }

    /**
     * Runs the whole object through the shared Gson, so the output depends on the configuration in
     * GsonUtils.
     */
    public String toString() {
        Gson gson = GsonUtils.getGson();
        return gson.toJson(this);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
