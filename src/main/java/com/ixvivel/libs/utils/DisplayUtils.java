package com.ixvivel.libs.utils;

import android.content.Context;

/**
 * DeviceInfo under the name the web screen uses.
 */
public class DisplayUtils extends DeviceInfo {

    protected DisplayUtils(Context context) {
        super(context);
    }

    public static DisplayUtils getInstance(Context context) {
        return new DisplayUtils(context);
    }
}
