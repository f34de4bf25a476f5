/*
 * Writes to Android's log under the one tag "FancyKey"; log and debug both use the debug level.
 */
package com.prilanor.fancykey;

import android.util.Log;

/**
 * The app's log, one tag for every level.
 */
public class FkLog {
    private static final String TAG = "FancyKey";

    public static void verbose(String msg) {
        // String.valueOf turns a null message into the text "null", so logging it does not fail.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
