package com.ixvivel.libs.views;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded picture with rounded corners, first cut to the view's proportions around its
 * centre so it fills the view without being stretched.
 */
public class ScaleRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    public ScaleRoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int viewWidth = imageAware.getWidth();
        int viewHeight = imageAware.getHeight();
        Bitmap shown = bitmap;
        if (viewWidth > 0 && viewHeight > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Keep the whole height and cut the sides, or keep the whole width and cut top and
            // bottom, whichever matches the view's proportions.
            if ((long) width * viewHeight > (long) height * viewWidth) {
                int cutWidth = Math.max(1, (int) ((long) height * viewWidth / viewHeight));
                shown = Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, 0, cutWidth, height);
            } else if ((long) width * viewHeight < (long) height * viewWidth) {
                int cutHeight = Math.max(1, (int) ((long) width * viewHeight / viewWidth));
                shown = Bitmap.createBitmap(bitmap, 0, (height - cutHeight) / 2, width, cutHeight);
            }
        }
        imageAware.setImageDrawable(new RoundedDrawable(shown, cornerRadius, margin));
    }
}
