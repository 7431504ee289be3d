package com.weltatra.app;

/**
 * These values configure the Parse connection built in MainApplication.onCreate.
 */
class ParseConstant {
    // Application constants
    static final String APP_ID = "YOUR_PARSE_APP_ID";
    static final String CLIENT_ID = "YOUR_PARSE_CLIENT_KEY";
    // The "parse.server" system property points the app at another backend (the local stand-in).
    static final String SERVER_URL = System.getProperty("parse.server", "https://parse.example/parse");
}
