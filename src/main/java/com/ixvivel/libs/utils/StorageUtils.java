package com.ixvivel.libs.utils;

import android.os.Environment;

/**
 * External storage checks.
 */
public class StorageUtils {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
