package com.ixvivel.libs.utils;

import android.os.SystemClock;

/**
 * Guards against double taps: a click within MIN_INTERVAL ms of the last accepted one is invalid.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500;

    private static long lastClickTime;
    private static boolean clicked;

    /**
     * Returns true if the click came too soon and should be ignored; otherwise records it.
     */
    public static synchronized boolean invalidClickInterval() {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }
}
