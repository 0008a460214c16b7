package com.ixvivel.libs.utils;

/**
 * ImageUtils under the name the upload code uses.
 */
public class BitmapUtils extends ImageUtils {
}
