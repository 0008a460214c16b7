package com.ixvivel.libs.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Dims the activity window, e.g. behind a popup; 1.0f restores it.
 */
public class WindowUtils {

    public static void setBackgroundAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
