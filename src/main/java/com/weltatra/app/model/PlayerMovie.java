/*
 * PlayerMovie is a read-only record that Gson parses from a JSON list. Each SerializedName maps a
 * snake_case key, such as last_update_date or title_en, to a field.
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

public class PlayerMovie {

    /**
     * The dates and years stay as the raw strings from the JSON; nothing here parses them into
     * numbers or dates.
     */
    @SerializedName("last_update_date")
    private String lastUpdateDate;

    @SerializedName("title")
    private String title;

    @SerializedName("title_en")
    private String titleEN;

    @SerializedName("title_other")
    private String titleOther;

    @SerializedName("poster")
    private String poster;

    @SerializedName("years")
    private String years;

    @SerializedName("extension")
    private String extension;

    @SerializedName("uri")
    private String uri;

    /**
     * Any exception, including malformed JSON, is logged and turned into a new empty list;
     * otherwise Gson's result is returned as is.
     */
    public static List<PlayerMovie> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<PlayerMovie>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("PlayerMovie", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public String getTitleOther() {
        return titleOther;
    }

    public String getPoster() {
        return poster;
    }

    public String getYears() {
        return years;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getExtension() {
        return extension;
    }

    public String getUri() {
        return uri;
    }
}
