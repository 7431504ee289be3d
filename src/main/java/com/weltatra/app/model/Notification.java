/*
 * Notification is a plain record of a title, message and timestamp, with Gson helpers that turn
 * lists of notifications into JSON and back.
 */
package com.weltatra.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltatra.app.utils.GsonUtils;
import com.weltatra.app.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Notification {

    private long timestamp;
    private String title;
    private String message;

    /**
     * The arguments come in the order title, message, timestamp, which differs from the order the
     * fields are declared in.
     */
    public Notification(String title, String message, long timestamp) {
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
    }

    public static List<Notification> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<Notification>>() {
            }.getType();
            List<Notification> result = gson.fromJson(data, type);
            // Gson yields null for null or empty input, so this line maps that case to an empty
            // list. Callers of this method therefore always get a list.
            return result == null ? new ArrayList<>() : result;
        } catch (Exception ex) {
            Logger.error("Notification", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    /**
     * Returns null after logging if serialization throws.
     */
    public static String toJsonList(List<Notification> data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<Notification>>() {
            }.getType();
            return gson.toJson(data, type);
        } catch (Exception ex) {
            Logger.error("Notification", ex.getMessage(), ex);
            return null;
        }
    }

    public String getMessageTitle() {
        return title;
    }

    public String getMessageText() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public String toString() {
        Gson gson = GsonUtils.getGson();
        return gson.toJson(this);
    }
}
