package com.ixvivel.libs.utils;

import android.content.Context;

/**
 * DeviceInfo under the name the chat and mall screens use.
 */
public class ScreenUtils extends DeviceInfo {

    protected ScreenUtils(Context context) {
        super(context);
    }

    public static ScreenUtils getInstance(Context context) {
        return new ScreenUtils(context);
    }
}
