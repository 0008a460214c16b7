package com.ixvivel.libs.utils;

import android.app.Activity;

import com.ixvivel.R;

/**
 * Window transitions, applied right after startActivity or finish.
 */
public class AnimUtils {

    /**
     * The new screen slides in from the right while the old one leaves to the left.
     */
    public static void pushLeftInAndOut(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The reverse of pushLeftInAndOut: in from the left, out to the right.
     */
    public static void pushRightInAndOut(Activity activity) {
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public static void alphaInAndOut(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
