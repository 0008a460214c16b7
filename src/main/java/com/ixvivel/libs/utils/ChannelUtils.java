package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Distribution channel of this build, from the manifest.
 */
public class ChannelUtils {
    private static final String DEFAULT_CHANNEL = "default";

    /**
     * The UMENG_CHANNEL meta-data of the application, or "default" when it is not set.
     */
    public static String getUmengChanel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null && channel.toString().length() > 0) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}
