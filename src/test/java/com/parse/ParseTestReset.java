/*
 * Sits in the com.parse package so it can write the SDK's package-level statics. goOffline saves
 * the real server URL in online and swaps in a dead one. goOnline restores that URL and the
 * default retry delay. reset calls goOnline first, so a test that went offline never leaves the
 * next one on the dead server.
 */
package com.parse;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Clears the Parse SDK's static state, which outlives each test's Application under Robolectric,
 * and takes the app offline and back.
 */
public final class ParseTestReset {

    private static URL online;

    private ParseTestReset() {
    }

    public static void reset() {
        goOnline();
        Parse.eventuallyQueue = null;
        Parse.disableLocalDatastore();
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }

    /**
     * Points the SDK at a loopback port where nothing listens, as on a phone without a network,
     * and retries at once.
     */
    public static void goOffline() throws MalformedURLException {
        online = ParseRESTCommand.server;
        // A 1 ms initial retry delay makes failed requests give up quickly instead of waiting out
        // the default backoff.
        ParseRequest.setDefaultInitialRetryDelay(1);
        ParseRESTCommand.server = new URL("http://127.0.0.1:9/parse/");
    }

    public static void goOnline() {
        // online is null unless goOffline has run, so calling goOnline without going offline keeps
        // the current server.
        if (online != null) {
            ParseRESTCommand.server = online;
            online = null;
        }
        ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
    }
}
