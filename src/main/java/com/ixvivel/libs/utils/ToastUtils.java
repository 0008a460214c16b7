package com.ixvivel.libs.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixvivel.libs.views.supertoast.SuperToast;

/**
 * Short and long toasts from text or a string resource.
 */
public class ToastUtils {

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Short toast with an icon on the given side of the text (see SuperToast).
     */
    public static void showToastIconShort(Context context, String msg, SuperToast.IconPosition position, int iconRes) {
        SuperToast.show(context, msg, Toast.LENGTH_SHORT, position, iconRes);
    }
}
