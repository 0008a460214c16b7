package com.ixvivel.libs.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id for this device.
 */
public class DeviceUtils {

    /**
     * The ANDROID_ID; where the system gives none, a random id made once and kept in the
     * preferences.
     */
    public static String getDeviceUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        Preferences prefs = Preferences.make(context);
        id = prefs.getStringData("device_unique_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.setStringData("device_unique_id", id);
        }
        return id;
    }
}
