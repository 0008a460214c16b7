package com.ixvivel.libs.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen size and device description, read when the instance is made.
 */
public class DeviceInfo {
    public int screenWidth;
    public String model;
    public String osVersion;
    public int sdkVersion;

    protected DeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * A fresh reading each call, so the width follows the current orientation.
     */
    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }
}
