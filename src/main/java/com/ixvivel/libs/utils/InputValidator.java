package com.ixvivel.libs.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Form input checks that tell the user what is wrong.
 */
public class InputValidator {

    /**
     * True, after showing msg as a toast, when value is null or empty.
     */
    public static boolean isEmpty(Context context, String value, String msg) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.showToastShort(context, msg);
            return true;
        }
        return false;
    }
}
