package com.ixvivel.libs.notification;

import com.ixvivel.R;

/**
 * Default icons of the app's notifications.
 */
public enum NotificationIcons {
    INSTANCE;

    /** Small icon before Android 5. */
    public int getSmallIcon() {
        return R.drawable.notification_small_icon;
    }

    /** Small status-bar icon from Android 5 on, drawn as a plain silhouette. */
    public int getSmallIconBar() {
        return R.drawable.notification_small_icon_bar;
    }

    public int getLargeIcon() {
        return R.drawable.notification_large_icon;
    }
}
