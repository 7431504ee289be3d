package com.weltatra.app;

/**
 * These values configure the Parse connection built in MainApplication.onCreate.
 */
class ParseConstant {
    // Application constants
    static final String APP_ID = "YOUR_PARSE_APP_ID";
    static final String CLIENT_ID = "YOUR_PARSE_CLIENT_KEY";
    static final String SERVER_URL = "https://parse.example/parse";
}
