/*
 * Sends messages to Android's log at error, info or debug level, under the given tag or the tag
 * "umic".
 */
package com.solvifen.alaya.util;

import android.util.Log;

/**
 * Log output of the app. Every module logs through this one class.
 */
public class Logger {
    private static final String DEFAULT_TAG = "umic";

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into "null", so Log never gets a null message.
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }
}
