/*
 * UserTable2 mirrors the Parse "UserTable2" class that holds a user's account data: login and
 * phone fields, payout account details, games, suspension and movie VIP status, and a linked
 * Support object. Getters read keys from the ParseObject. The setters call put, which changes only
 * the local object until it is saved. getQuery is network-only, and fromJson parses through
 * GsonUtils.
 */
package com.weltatra.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.weltatra.app.utils.GsonUtils;
import com.weltatra.app.utils.Logger;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

import org.json.JSONArray;

@ParseClassName("UserTable2")
public class UserTable2 extends ParseObject  {
    public UserTable2()
    {

    }

    public static ParseQuery<UserTable2> getQuery() {
        return ParseQuery.getQuery(UserTable2.class).setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
    }

    /**
     * Null or empty input and malformed JSON both return null, and malformed JSON is logged first.
     */
    public static UserTable2 fromJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            try {
                Gson gson = GsonUtils.getGson();
                return gson.fromJson(data, UserTable2.class);
            } catch (JsonSyntaxException e) {
                Logger.error("UserTable2", e.getMessage(), e);
            }
        }
        return null;
    }

    public String getPhoneNumber()
    {
        return getString("phoneNumber");
    }

    public String getUserName()
    {
        return getString("username");
    }

    public String getPassword()
    {
        return getString("password");
    }

    public String getMessage()
    {
        return getString("message");
    }

    /**
     * The games key comes back as a raw JSONArray, and its elements are not interpreted here.
     */
    public JSONArray getGames()
    {
        return getJSONArray("games");
    }

    public Boolean isGamesSync()
    {
        return getBoolean("gamesSync");
    }

    public void setGamesSync(Boolean sync) { put("gamesSync", sync); }

    /**
     * The support field is cast to Support. If the field holds another type, the
     * ClassCastException is logged and null is returned; an unset field casts to null.
     */
    public Support getSupport(){
        try {
            return (Support) get("support");
        } catch (NullPointerException | ClassCastException e) {
            Logger.error("UserTable2", e.getMessage(), e);
        }
        return null;
    }

    public String getAccountBank(){return getString("accountBank");}
    public void setAccountBank(String accountBank) { put("accountBank", accountBank); }

    public String getAccountName(){return getString("accountName");}
    public void setAccountName(String accountName) { put("accountName", accountName); }

    public String getAccountNo(){return getString("accountNo");}
    public void setAccountNo(String accountNo) { put("accountNo", accountNo); }

    public String getReferenceName(){return getString("referenceName");}
    public void setReferenceName(String referenceName) { put("referenceName", referenceName); }

    public String getDepositBank(){return getString("depositBank");}
    public void setDepositBank(String depositBank) { put("depositBank", depositBank); }


    public Boolean isSuspend()
    {
        return getBoolean("suspend");
    }

    public Boolean isMovieVIP()
    {
        return getBoolean("isMovieVip");
    }
    /**
     * Returns the stored expiry Date, and callers compare it with the current time.
     */
    public Date getMovieExpired(){return getDate("movieExpired");}

    public String toString() {
        Gson gson = GsonUtils.getGson();
        return gson.toJson(this);
    }
}
