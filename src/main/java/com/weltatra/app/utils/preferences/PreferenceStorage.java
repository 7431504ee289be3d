/*
 * Keeps the app's per-user data and cached server lists in one named SharedPreferences file,
 * reached through the single INSTANCE whose init must receive a non-null Context before any read
 * or write has effect. Until then, getters fall back to null, an empty string or 0, and setters
 * return false without writing. Once initialised, setters queue their writes through apply and
 * return true. Keys come from PreferenceType names. setUser fills the user keys in one edit, and
 * removeUser clears them along with cached times, withdraw details, support data and deposit lists
 * in one edit.
 */
package com.weltatra.app.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltatra.app.model.Support;
import com.weltatra.app.model.UserTable2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceStorage {

    /**
     * Shared instance used by all callers; its preferences field stays null until init succeeds.
     */
    public static final PreferenceStorage INSTANCE = new PreferenceStorage();
    private static final String PREF_NAME = "APP_PREF";
    /**
     * Set only by init; every method checks it for null first, so calls made before init do
     * nothing and return defaults or false.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * A null context returns early and keeps any preferences already obtained, so a later
     * init(null) does not undo an earlier successful one.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }

        // Repeated init calls open the same named file, so values written before a second init
        // stay readable after it.
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    public String getAnnouncement() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.ANNOUNCEMENT.getName(), null);
    }

    /**
     * apply writes in memory at once and to disk later, so true means the edit was accepted, not
     * that it has reached storage.
     */
    public boolean setAnnouncement(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.ANNOUNCEMENT.getName(), value).apply();
        return true;
    }

    public String getMessage() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.USER_MESSAGE.getName(), null);
    }

    public boolean setMessage(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.USER_MESSAGE.getName(), value).apply();
        return true;
    }

    /**
     * This key has no setter of its own here; it is written only by setUser and cleared by
     * removeUser.
     */
    public String getUserId() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.USER_ID.getName(), null);
    }

    public String getUserName() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.USER_USERNAME.getName(), null);
    }

    public boolean setUserName(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.USER_USERNAME.getName(), value).apply();
        return true;
    }

    public String getPassword() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.USER_PASSWORD.getName(), null);
    }

    public boolean setPassword(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.USER_PASSWORD.getName(), value).apply();
        return true;
    }

    public String getUserPhoneNumber() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.USER_PHONE_NUMBER.getName(), null);
    }

    /**
     * Returns the set that setUser stored, or null if none was ever stored. Android documents that
     * the returned set must not be modified by the caller.
     */
    public Set<String> getGamesObjectId() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getStringSet(PreferenceType.USER_GAMES_ID.getName(), null);
    }

    public String getDepositGameList() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.DEPOSIT_GAMES_LIST.getName(), null);
    }

    public boolean setDepositGameList(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.DEPOSIT_GAMES_LIST.getName(), value).apply();
        return true;
    }

    /**
     * Writes id, name, password, phone, game ids, message and support id in a single edit, so
     * readers see them change together after apply. A null user returns false.
     */
    public boolean setUser(UserTable2 value) {
        if (value == null || mSharedPreferences == null) return false;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PreferenceType.USER_ID.getName(), value.getObjectId());
        editor.putString(PreferenceType.USER_USERNAME.getName(), value.getUserName());
        editor.putString(PreferenceType.USER_PASSWORD.getName(), value.getPassword());
        editor.putString(PreferenceType.USER_PHONE_NUMBER.getName(), value.getPhoneNumber());
        // An empty or null deposit bank leaves any stored bank untouched instead of overwriting it
        // with a blank.
        if (!TextUtils.isEmpty(value.getDepositBank()))
            editor.putString(PreferenceType.USER_DEPOSIT_BANK.getName(), value.getDepositBank());
        // Game ids are flattened into a string set, so duplicates collapse and order is lost:
        // ["a","b","a"] is stored as {a, b}.
        JSONArray json = value.getGames();
        Set<String> gameIds = new HashSet<>();
        if (json != null) {
            int length = json.length();
            for (int index = 0; index < length; index++) {
                try {
                    gameIds.add(json.getString(index));
                } catch (JSONException exception) {
                    // An element that cannot be read as a string ends the loop. Ids before it are
                    // still saved and those after it are dropped.
                    break;
                }
            }
        }
        // A null or empty array still stores an empty set, which replaces any ids saved earlier.
        editor.putStringSet(PreferenceType.USER_GAMES_ID.getName(), gameIds);
        editor.putString(PreferenceType.USER_MESSAGE.getName(), value.getMessage());
        // Only the support id is taken from the user here; setSupport is what stores the support
        // text and URL.
        editor.putString(PreferenceType.USER_SUPPORT_ID.getName(), value.getSupport().getObjectId());
        editor.apply();
        return true;
    }

    /**
     * Clears the user keys, cached times, withdraw details, support data, notification and deposit
     * lists. ANNOUNCEMENT, the two movie keys and WITHDRAW_BANK_LIST are kept.
     */
    public boolean removeUser() {
        if (mSharedPreferences == null) return false;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(PreferenceType.USER_ID.getName());
        editor.remove(PreferenceType.USER_USERNAME.getName());
        editor.remove(PreferenceType.USER_PASSWORD.getName());
        editor.remove(PreferenceType.USER_PHONE_NUMBER.getName());
        editor.remove(PreferenceType.USER_GAMES_ID.getName());
        editor.remove(PreferenceType.USER_MESSAGE.getName());
        editor.remove(PreferenceType.REFERENCE_NAME.getName());
        editor.remove(PreferenceType.USER_DEPOSIT_BANK.getName());
        editor.remove(PreferenceType.WITHDRAW_ACCOUNT_BANK.getName());
        editor.remove(PreferenceType.WITHDRAW_ACCOUNT_NAME.getName());
        editor.remove(PreferenceType.WITHDRAW_ACCOUNT_NO.getName());
        editor.remove(PreferenceType.WITHDRAW_TIME.getName());
        editor.remove(PreferenceType.DEPOSIT_TIME.getName());
        editor.remove(PreferenceType.REGISTER_TIME.getName());
        editor.remove(PreferenceType.FORGOT_PASSWORD_TIME.getName());
        editor.remove(PreferenceType.CONFIG_TIME.getName());
        editor.remove(PreferenceType.USER_SUPPORT_TEXT.getName());
        editor.remove(PreferenceType.USER_SUPPORT_URL.getName());
        editor.remove(PreferenceType.USER_SUPPORT_ID.getName());
        editor.remove(PreferenceType.NOTIFICATION.getName());
        editor.remove(PreferenceType.DEPOSIT_GAMES_LIST.getName());
        editor.remove(PreferenceType.DEPOSIT_BANK_LIST.getName());
        editor.remove(PreferenceType.DEPOSIT_TYPE_LIST.getName());
        editor.apply();
        return true;
    }

    /**
     * Times are stored as longs, and 0 means never set; 0 is also returned before init.
     */
    public long getWithdrawTime() {
        return (mSharedPreferences == null) ? 0L
                : mSharedPreferences.getLong(PreferenceType.WITHDRAW_TIME.getName(), 0);
    }

    public boolean setWithdrawTime(long value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putLong(PreferenceType.WITHDRAW_TIME.getName(), value).apply();
        return true;
    }

    /**
     * Same contract as the withdraw time: 0 both when unset and before init.
     */
    public long getDepositTime() {
        return (mSharedPreferences == null) ? 0L
                : mSharedPreferences.getLong(PreferenceType.DEPOSIT_TIME.getName(), 0);
    }

    public boolean setDepositTime(long value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putLong(PreferenceType.DEPOSIT_TIME.getName(), value).apply();
        return true;
    }

    public long getRegisterTime() {
        return (mSharedPreferences == null) ? 0L
                : mSharedPreferences.getLong(PreferenceType.REGISTER_TIME.getName(), 0);
    }

    public boolean setRegisterTime(long value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putLong(PreferenceType.REGISTER_TIME.getName(), value).apply();
        return true;
    }

    public long getForgotPasswordTime() {
        return (mSharedPreferences == null) ? 0L
                : mSharedPreferences.getLong(PreferenceType.FORGOT_PASSWORD_TIME.getName(), 0);
    }

    public boolean setForgotPasswordTime(long value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putLong(PreferenceType.FORGOT_PASSWORD_TIME.getName(), value).apply();
        return true;
    }

    public long getConfigTime() {
        return (mSharedPreferences == null) ? 0L
                : mSharedPreferences.getLong(PreferenceType.CONFIG_TIME.getName(), 0);
    }

    public boolean setConfigTime(long value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putLong(PreferenceType.CONFIG_TIME.getName(), value).apply();
        return true;
    }

    /**
     * Account strings default to empty rather than null, both when the key is missing and before
     * init.
     */
    public String getDepositAccountBank() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(PreferenceType.USER_DEPOSIT_BANK.getName(), "");
    }

    public boolean setDepositAccountBank(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.USER_DEPOSIT_BANK.getName(), value).apply();
        return true;
    }

    public String getWithdrawAccountBank() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(PreferenceType.WITHDRAW_ACCOUNT_BANK.getName(), "");
    }

    public String getWithdrawAccountName() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(PreferenceType.WITHDRAW_ACCOUNT_NAME.getName(), "");
    }

    public String getWithdrawAccountNo() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(PreferenceType.WITHDRAW_ACCOUNT_NO.getName(), "");
    }

    /**
     * Each of bank, name and no is written only when non-empty, so passing null or "" for one
     * keeps its old value. With all three empty, the edit is applied with no changes and true is
     * still returned.
     */
    public boolean setWithdrawInformation(String bank, String name, String no) {
        if (mSharedPreferences == null) return false;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (!TextUtils.isEmpty(bank)) {
            editor.putString(PreferenceType.WITHDRAW_ACCOUNT_BANK.getName(), bank);
        }
        if (!TextUtils.isEmpty(name)) {
            editor.putString(PreferenceType.WITHDRAW_ACCOUNT_NAME.getName(), name);
        }
        if (!TextUtils.isEmpty(no)) {
            editor.putString(PreferenceType.WITHDRAW_ACCOUNT_NO.getName(), no);
        }
        editor.apply();
        return true;
    }

    /**
     * Filled by either setUser or setSupport, whichever ran last.
     */
    public String getSupportId() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(PreferenceType.USER_SUPPORT_ID.getName(), "");
    }

    /**
     * A null Support returns false and leaves the stored support fields unchanged.
     */
    public boolean setSupport(Support value) {
        if (mSharedPreferences == null || value == null) return false;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PreferenceType.USER_SUPPORT_ID.getName(), value.getObjectId());
        editor.putString(PreferenceType.USER_SUPPORT_TEXT.getName(), value.getSupportText());
        editor.putString(PreferenceType.USER_SUPPORT_URL.getName(), value.getSupportUrl());
        editor.apply();
        return true;
    }

    public String getSupportText() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(PreferenceType.USER_SUPPORT_TEXT.getName(), "");
    }

    public String getSupportUrl() {
        return (mSharedPreferences == null) ? "" : mSharedPreferences.getString(PreferenceType.USER_SUPPORT_URL.getName(), "");
    }

    public String getNotification() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.NOTIFICATION.getName(), null);
    }

    public boolean setNotification(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.NOTIFICATION.getName(), value).apply();
        return true;
    }

    public String getReferenceName() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.REFERENCE_NAME.getName(), "");
    }

    public boolean setReferenceName(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.REFERENCE_NAME.getName(), value).apply();
        return true;
    }

    /**
     * Returns a boxed Boolean, so null marks preferences that are not yet initialised, distinct
     * from a stored or default false.
     */
    public Boolean getMovieVIP() {
        return (mSharedPreferences == null) ? null :
                mSharedPreferences.getBoolean(PreferenceType.MOVIE_VIP.getName(), false);
    }

    public long getMovieExpired() {
        return (mSharedPreferences == null) ? 0L :
                mSharedPreferences.getLong(PreferenceType.MOVIE_EXPIRED.getName(), 0L);
    }

    /**
     * vip is unboxed by putBoolean, so a null vip throws rather than being stored.
     */
    public boolean setMovie(Boolean vip, Date expired) {
        if (mSharedPreferences == null) return false;

        // Without an expiry date, the stored expiry is one day after the current moment. For
        // example, a call at noon on the 10th stores noon on the 11th as epoch milliseconds.
        Date date = (expired == null) ? addDays(new Date(), 1) : expired;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PreferenceType.MOVIE_VIP.getName(), vip);
        editor.putLong(PreferenceType.MOVIE_EXPIRED.getName(), date.getTime());
        editor.apply();
        return true;
    }

    public String getDepositTypeList() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.DEPOSIT_TYPE_LIST.getName(), null);
    }

    public boolean setDepositTypeList(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.DEPOSIT_TYPE_LIST.getName(), value).apply();
        return true;
    }

    public String getDepositBankList() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.DEPOSIT_BANK_LIST.getName(), null);
    }

    public boolean setDepositBankList(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.DEPOSIT_BANK_LIST.getName(), value).apply();
        return true;
    }

    public String getWithdrawBankList() {
        return (mSharedPreferences == null)
                ? null : mSharedPreferences.getString(PreferenceType.WITHDRAW_BANK_LIST.getName(), null);
    }

    public boolean setWithdrawBankList(String value) {
        if (mSharedPreferences == null) return false;

        mSharedPreferences.edit().putString(PreferenceType.WITHDRAW_BANK_LIST.getName(), value).apply();
        return true;
    }

    /**
     * Private so that INSTANCE is the only object.
     */
    private PreferenceStorage() {
    }

    /**
     * Adds calendar days in the default time zone and locale, so month ends roll over: adding 1 to
     * 31 January gives 1 February at the same time of day.
     */
    private static Date addDays(Date value, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
