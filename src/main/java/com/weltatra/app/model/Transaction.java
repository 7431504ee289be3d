/*
 * Transaction is a read-only history entry that Gson fills from JSON. The SerializedName keys map
 * snake_case names such as game_username and icon_url onto fields.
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

public class Transaction {

    @SerializedName("type")
    private String type;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("game_username")
    private String gameUserName;

    /**
     * amount, status and date stay strings exactly as received, so any arithmetic or date handling
     * needs a conversion by the caller.
     */
    @SerializedName("amount")
    private String amount;

    @SerializedName("status")
    private String status;

    @SerializedName("date")
    private String date;

    @SerializedName("remark")
    private String remark;

    public String getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Parse failures are logged and yield a new empty list. The class has no matching serializer,
     * so entries are only read from JSON.
     */
    public static List<Transaction> fromJsonList(String data) {
        try {
            Gson gson = GsonUtils.getGson();
            Type type = new TypeToken<List<Transaction>>() {
            }.getType();
            return gson.fromJson(data, type);
        } catch (Exception ex) {
            Logger.error("Transaction", ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }
}
