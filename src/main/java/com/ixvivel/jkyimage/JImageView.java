package com.ixvivel.jkyimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvivel.jkyimage.loader.ImageLoader;

/**
 * An ImageView that loads its picture from an address.
 */
public class JImageView extends ImageView {

    public JImageView(Context context) {
        super(context);
    }

    public JImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the picture at url into this view; null or empty clears it.
     */
    public void display(String url) {
        ImageLoader.getInstance(getContext()).display(url, this);
    }
}
