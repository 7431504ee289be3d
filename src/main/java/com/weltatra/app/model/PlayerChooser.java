/*
 * PlayerChooser is a read-only record that Gson fills from JSON. Each SerializedName ties a field
 * to its JSON key, for example name_en to nameEN.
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

public class PlayerChooser {

    @SerializedName("name")
    private String name;

    @SerializedName("name_en")
    private String nameEN;

    @SerializedName("extension")
    private String extension;

    @SerializedName("uri")
    private String uri;

    /**
     * Gson sets the fields by reflection, since the class has no setters or constructor of its
     * own. On an error, the error is logged and an empty list is returned.
     */
    public static List<PlayerChooser> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<PlayerChooser>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("PlayerChooser", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getExtension() {
        return extension;
    }

    public String getUri() {
        return uri;
    }
}
