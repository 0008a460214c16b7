package com.ixvivel.jkyimage.loader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * The app's image loading, on top of Universal Image Loader (which the application initialises).
 * Pictures are cached in memory and on disk.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final DisplayImageOptions plainOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows the picture at url as is; a null or empty url clears the view.
     */
    public void display(String url, ImageView view) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, plainOptions);
    }

    /**
     * Shows the picture at url cut to a circle, with a ring of borderWidth px in borderColor when
     * borderWidth is above 0. loadingRes (0 for none) shows while loading, and also when the url
     * is empty or the picture fails.
     */
    public void displayCircle(ImageView view, String url, int borderWidth, int borderColor, int loadingRes) {
        CircleBitmapDisplayer displayer = borderWidth > 0
                ? new CircleBitmapDisplayer(borderColor, borderWidth)
                : new CircleBitmapDisplayer();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(plainOptions)
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(loadingRes)
                .showImageOnFail(loadingRes)
                .displayer(displayer)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, options);
    }
}
