/*
 * Sends debug, error and info messages to android.util.Log. Each one-argument form delegates to
 * its two-argument form with the class's fixed tag.
 */
package com.ixvivel.libs.utils;

import android.util.Log;

/**
 * App-wide log helper over android.util.Log. The one-argument forms log under a fixed tag.
 */
public class Logger {
    private static final String TAG = "babynurse";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null msg as the text null instead of passing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
