/*
 * Wraps a single private SharedPreferences file. Each make call builds a new wrapper, but every
 * wrapper is backed by the same named file. Getters return the given default when a key is absent.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the app, kept in one SharedPreferences file. Writes are applied at once
 * in memory and saved in the background.
 */
public class Preferences {
    private static final String FILE_NAME = "babynurse_preferences";

    private final SharedPreferences sp;

    private Preferences(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Preferences make(Context context) {
        return new Preferences(context);
    }

    public String getStringData(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setStringData(String key, String value) {
        // apply reports no result, so a failed write to disk goes unnoticed by the caller.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBooleanData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void setIntData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setLongData(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
