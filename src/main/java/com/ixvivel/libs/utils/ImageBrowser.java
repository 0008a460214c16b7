package com.ixvivel.libs.utils;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * ImageViewer under the name the chat history uses.
 */
public class ImageBrowser extends ImageViewer {

    public ImageBrowser(Activity activity, String url, String saveDir, DisplayImageOptions options) {
        super(activity, url, saveDir, options);
    }
}
