package com.ixvivel.libs.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text styling helpers.
 */
public class StringUtils {

    /**
     * The text with the characters from start (inclusive) to end (exclusive) drawn in color, as
     * used to highlight a search keyword.
     */
    public static CharSequence getString(String text, int start, int end, int color) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
