package com.ixvivel.babynurse.views.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.ixvivel.babynurse.home.HomeAd;
import com.ixvivel.jkyimage.JImageView;

/**
 * One home banner page: a full-size image showing the ad's picture.
 */
public class ImageHolderView implements Holder<HomeAd> {

    private JImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new JImageView(context);
        // Fills the whole page; the parts that do not fit the page's shape are cut off.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, HomeAd data) {
        imageView.display(data.getImg_url());
    }
}
