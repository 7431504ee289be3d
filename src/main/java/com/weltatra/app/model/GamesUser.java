/*
 * GamesUser reads per-game login details from the Parse "GamesUser" class.
 */
package com.weltatra.app.model;

import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("GamesUser")
public class GamesUser extends ParseObject {

    public GamesUser() {
    }

    /**
     * Matches rows whose userObjectId equals the id in PreferenceStorage and whose game field
     * equals the given Games object. Unlike the other queries, this one sets no cache policy.
     */
    public static ParseQuery<GamesUser> getQuery(Games games) {
        return ParseQuery.getQuery(GamesUser.class)
                .whereEqualTo("userObjectId", PreferenceStorage.INSTANCE.getUserId())
                .whereEqualTo("game", games);
    }

    public String getUserName() {
        return getString("username");
    }

    public String getPassword() {
        return getString("password");
    }

}
