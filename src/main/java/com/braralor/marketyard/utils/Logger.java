/*
 * Static wrappers over android.util.Log, one per level. Each passes the message through
 * String.valueOf, so a null message is written as the text null.
 */
package com.braralor.marketyard.utils;

import android.util.Log;

/**
 * App-wide logging over android.util.Log: the first argument is the tag, the second the message.
 * log() writes at debug level; the logXxx() forms are the same levels under their older names.
 */
public class Logger {

    /**
     * The same level as debug; both call Log.d.
     */
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * The log-prefixed forms only forward, so a change to debug, info or error also changes them.
     */
    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }
}
