/*
 * Talks to the backend's REST API through plain HttpURLConnection, sending the application id and
 * the master key from the parse.masterKey system property on every call. request is the only
 * transport; create, update, find, first and config build paths and bodies on top of it.
 * createUser combines them to seed a fresh user plus a GamesUser row.
 */
package com.weltatra.app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The tests' own reads and writes on the backend stand-in, with its master key.
 */
public final class Backend {

    /**
     * Read once when the class loads. Every path below begins with / and is joined by plain
     * concatenation.
     */
    public static final String SERVER = System.getProperty("parse.server");
    /**
     * Password given to every user that createUser makes.
     */
    public static final String PASSWORD = "secret-1";

    private Backend() {
    }

    public static JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", ParseConstant.APP_ID);
        connection.setRequestProperty("X-Parse-Master-Key", System.getProperty("parse.masterKey"));
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status 400 and above reads the error stream, so an error body is also returned as parsed
        // JSON instead of throwing. create then fails with a JSONException when objectId is
        // missing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        // Every response body must be a JSON object; an empty body or an array throws
        // JSONException.
        return new JSONObject(buffer.toString(StandardCharsets.UTF_8));
    }

    public static String create(String className, JSONObject fields) throws Exception {
        return request("POST", "/classes/" + className, fields).getString("objectId");
    }

    public static void update(String className, String objectId, JSONObject fields) throws Exception {
        request("PUT", "/classes/" + className + "/" + objectId, fields);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        // The where clause is sent as URL-encoded JSON; results holds the matching rows.
        return request("GET", "/classes/" + className + "?where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    public static JSONObject first(String className, String key, Object value) throws Exception {
        JSONArray results = find(className, new JSONObject().put(key, value));
        // Returns the first match or null. No order is requested, so the row is whichever the
        // server lists first.
        return results.length() == 0 ? null : results.getJSONObject(0);
    }

    public static void config(String key, Object value) throws Exception {
        // Sends the single key wrapped under params, the shape the config endpoint takes.
        request("PUT", "/config", new JSONObject().put("params", new JSONObject().put(key, value)));
    }

    public static JSONObject pointer(String className, String objectId) throws JSONException {
        // Builds the JSON form Parse uses for a reference to another row.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /**
     * A Malaysian mobile number (0111 and seven digits) that no other test uses.
     */
    public static String newPhoneNumber() {
        // The mask keeps the value non-negative, and the remainder ranges from 0 to 8999998, so
        // the suffix always falls between 1000000 and 9999998 and is always seven digits. For
        // example, 0 gives 01111000000.
        return "0111" + (1000000 + (UUID.randomUUID().getMostSignificantBits() & 0x7fffffffL) % 8999999);
    }

    /**
     * A new user of its own for one test, on the seeded support and games (Malaysian mobile
     * number, password PASSWORD, saved withdraw account, movie access as given), with its log-in
     * for the game that keeps one per user.
     */
    public static JSONObject createUser(boolean suspend, long movieExpired) throws Exception {
        String phone = newPhoneNumber();
        JSONArray games = new JSONArray();
        // Every active game is added to the user's games array as an id string.
        JSONArray all = find("Games", new JSONObject().put("active", true));
        for (int i = 0; i < all.length(); i++) {
            games.put(all.getJSONObject(i).getString("objectId"));
        }
        // Assumes an active Support row is seeded; otherwise first returns null and getString
        // throws. movieExpired is sent as a Parse Date built from the epoch millis, so 0 gives
        // 1970-01-01T00:00:00Z, an expiry already in the past.
        JSONObject user = new JSONObject()
                .put("username", phone).put("phoneNumber", phone).put("password", PASSWORD)
                .put("suspend", suspend)
                .put("support", pointer("Support", first("Support", "active", true).getString("objectId")))
                .put("games", games)
                .put("accountBank", "MBB").put("accountName", "Test Account").put("accountNo", "99887766")
                .put("isMovieVip", false)
                .put("movieExpired", new JSONObject().put("__type", "Date")
                        .put("iso", java.time.Instant.ofEpochMilli(movieExpired).toString()));
        // The new objectId is written back into the same JSON, so callers can address the row and
        // signIn can read it.
        user.put("objectId", create("UserTable2", user));
        // Assumes a Games row named Lucky Slots exists. The GamesUser row refers to the user by
        // its plain id string but to the game by pointer.
        create("GamesUser", new JSONObject().put("userObjectId", user.getString("objectId"))
                .put("game", pointer("Games", first("Games", "gameName", "Lucky Slots").getString("objectId")))
                .put("username", "slot-" + phone).put("password", "slot-pass"));
        return user;
    }
}
