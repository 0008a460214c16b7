/*
 * A Fresco drawee view that also keeps the path string of the image it shows, which RichTextEditor
 * sets when it adds or reloads an image and reads back when building EditData.
 */
package com.ixvivel.babynurse.views.richtexteditor;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 自定义ImageView 可以储存对应的图片路径 用来输出内容
 * 
 */
public class DataImageView extends SimpleDraweeView {
	private String absolutePath;

	public DataImageView(Context context) {
		this(context, null);
	}

	public DataImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DataImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}
}
