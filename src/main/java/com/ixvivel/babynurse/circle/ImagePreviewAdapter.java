/*
 * Provides ViewPager pages for rich-text editor image entries, with one image view per page loaded
 * from that entry's imagePath. Each page's view is also the key object returned by
 * instantiateItem; isViewFromObject compares it by identity and destroyItem removes it from the
 * container.
 */
package com.ixvivel.babynurse.circle;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.views.richtexteditor.RichTextEditor.EditData;

import java.util.ArrayList;

/**
 * 图片预览 viewpager adapter
 * 
 *
 */
public class ImagePreviewAdapter extends PagerAdapter {
	private ArrayList<EditData> editDataList;
	private Context context;

	public ImagePreviewAdapter(Context context, ArrayList<EditData> editDataList) {
		this.editDataList = editDataList;
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// The list must not be null, and an empty list yields no pages.
		return editDataList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		EditData editData = editDataList.get(position);
		// The layout's root must be a SimpleDraweeView or the cast fails. Inflating with a null
		// parent means the root's XML layout params are not applied.
		SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.adapter_image_preview_layout, null);
		imageView.setImageURI(Uri.parse(editData.imagePath));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
