package com.parse;

/**
 * Clears the Parse SDK's static state, which outlives each test's Application under Robolectric.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.disableLocalDatastore();
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
