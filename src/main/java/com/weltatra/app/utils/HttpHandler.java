/*
 * Fetches a URL with HttpURLConnection and returns the full body decoded as UTF-8. Any exception
 * is logged through Logger and turned into null. The finally block disconnects on every path,
 * including the early return for a bad status.
 */
package com.weltatra.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET for the movie lists.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    /**
     * The response body as text, or null on any failure, including a non-2xx status.
     */
    public String makeServiceCall(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Integer division maps 200–299 to 2. A 404 gives 4, so the method returns null
            // without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Reads until -1, so bodies of any length are collected in 8 KB chunks.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Catches everything, including a malformed URL and I/O errors. A null exception
            // message still logs, because Logger applies String.valueOf.
            Logger.error(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
