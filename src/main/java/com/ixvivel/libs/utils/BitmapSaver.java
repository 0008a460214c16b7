package com.ixvivel.libs.utils;

/**
 * ImageUtils under the name the web screen uses for saving.
 */
public class BitmapSaver extends ImageUtils {
}
