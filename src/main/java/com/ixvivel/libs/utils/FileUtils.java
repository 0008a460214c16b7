/*
 * Gives the rest of the app three file helpers: copying a stream to a file, hashing a file with
 * MD5, and saving a bitmap, which is simply passed on to ImageUtils. Each helper reports failure
 * by returning null or false rather than throwing.
 */
package com.ixvivel.libs.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File writing and hashing.
 */
public class FileUtils {

    /**
     * Copies the stream into the file at path, making its folder if needed. The stream is left
     * open. Null if the file cannot be written.
     */
    public static File Stream2File(InputStream in, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream below throws and the method returns null.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // This replaces any existing file at path instead of appending to it.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The finally block closes out before this value is returned; a failed close is only
            // logged, so the file is still returned.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MD5 of the file's bytes as 32 lower-case hex digits; null if it cannot be read.
     */
    public static String calculateMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest.digest()) {
                // The & 0xff turns the signed byte into 0 to 255, so -1 prints as ff. The %02x
                // pads 0x0a to 0a, which keeps 16 bytes at 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * See ImageUtils.saveBmpToSDCard.
     */
    public static boolean saveBmpToSDCard(Bitmap bitmap, int quality, String dir, String name) {
        return ImageUtils.saveBmpToSDCard(bitmap, quality, dir, name);
    }
}
