// Stand-in for OkGo 2.x OkLogger: prints the stand-in's own failures when debug is on.
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    private static boolean debug;
    private static final String TAG = "OkGo";

    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(Throwable t) {
        if (debug) {
            Log.e(TAG, t.toString(), t);
        }
    }
}
