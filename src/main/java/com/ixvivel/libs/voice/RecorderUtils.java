package com.ixvivel.libs.voice;

import android.os.Environment;

import java.io.File;

/**
 * Where voice files live: one folder on external storage, with an optional sub-folder.
 */
public class RecorderUtils {

    /**
     * The file for a recording or a downloaded voice, dir + name + ".amr" under the voice folder.
     * The folder is created when missing. Example: ("", "123") gives .../jky/voice/123.amr.
     */
    public static String getRecorderFilePath(String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "jky/voice/" + dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name + ".amr").getAbsolutePath();
    }
}
