package com.ixvivel.libs.utils;

import android.content.Context;
import android.view.Gravity;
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
     * Short notice toast in the middle of the screen. It is a plain system toast: the icon and its
     * position are not drawn.
     */
    public static void showToastIconShort(Context context, String msg, SuperToast.IconPosition position, int iconRes) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
