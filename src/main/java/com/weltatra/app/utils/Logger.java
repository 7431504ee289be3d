/*
 * Static wrappers over android.util.Log at debug, warn and error levels. String.valueOf turns a
 * null message, such as a null exception message, into the text "null".
 */
package com.weltatra.app.utils;

import android.util.Log;

/**
 * Static front for android.util.Log, so every class logs the same way.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
