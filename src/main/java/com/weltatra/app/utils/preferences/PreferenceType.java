/*
 * Names the string key each preference is stored under, and maps a key string back to its constant
 * through a table built once when the enum loads. getFromString returns UNKNOWN for null or empty
 * input, and null for a non-empty string that matches no key.
 */
package com.weltatra.app.utils.preferences;

import android.text.TextUtils;

import java.util.HashMap;

public enum PreferenceType {
    /**
     * Its null name becomes a null map key, which getFromString never looks up because empty input
     * returns early.
     */
    UNKNOWN(null),
    USER_ID("PREF_USER__ID"),
    USER_USERNAME("PREF_USER_USERNAME"),
    USER_PASSWORD("PREF_USER_PASSWORD"),
    USER_PHONE_NUMBER("PREF_USER_PHONE_NUMBER"),
    USER_SUPPORT_ID("PREF_USER_SUPPORT_ID"),
    USER_SUPPORT_TEXT("PREF_USER_SUPPORT_TEXT"),
    USER_SUPPORT_URL("PREF_USER_SUPPORT_URL"),
    USER_GAMES_ID("PREF_USER_GAMES_ID"),
    USER_DEPOSIT_BANK("PREF_USER_DEPOSIT_BANK"),
    USER_MESSAGE("PREF_USER_MESSAGE"),
    ANNOUNCEMENT("PREF_ANNOUNCEMENT"),
    WITHDRAW_TIME("PREF_WITHDRAW_TIME"),
    DEPOSIT_TIME("PREF_DEPOSIT_TIME"),
    REGISTER_TIME("PREF_REGISTER_TIME"),
    FORGOT_PASSWORD_TIME("PREF_FORGOT_PASSWORD_TIME"),
    CONFIG_TIME("PREF_CONFIG_TIME"),
    WITHDRAW_ACCOUNT_BANK("PREF_WITHDRAW_ACCOUNT_BANK"),
    WITHDRAW_ACCOUNT_NAME("PREF_WITHDRAW_NAME"),
    WITHDRAW_ACCOUNT_NO("PREF_WITHDRAW_ACCOUNT"),
    REFERENCE_NAME("PREF_REFERENCE_NAME"),
    NOTIFICATION("PREF_NOTIFICATION"),
    MOVIE_VIP("PREF_MOVIE_VIP"),
    MOVIE_EXPIRED("PREF_MOVIE_EXPIRED"),
    DEPOSIT_GAMES_LIST("PREF_DEPOSIT_GAMES_LIST"),
    DEPOSIT_BANK_LIST("PREF_DEPOSIT_BANK_LIST"),
    DEPOSIT_TYPE_LIST("PREF_DEPOSIT_TYPE_LIST"),
    WITHDRAW_BANK_LIST("PREF_WITHDRAW_BANK_LIST");

    static HashMap<String, PreferenceType> map = new HashMap<>();

    static {
        // Keys are distinct, so no entry overwrites another.
        for (PreferenceType type : values()) {
            map.put(type.name, type);
        }
    }

    public static PreferenceType getFromString(String name) {
        if (!TextUtils.isEmpty(name) && map != null) {
            return map.get(name);
        }

        return UNKNOWN;
    }

    final String name;

    PreferenceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
