package com.ixvivel.libs.utils;

import android.content.Context;

/**
 * dp and sp to pixel conversion with the screen's density.
 */
public class DensityUtils {

    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
