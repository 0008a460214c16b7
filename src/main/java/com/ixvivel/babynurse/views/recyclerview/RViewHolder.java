/*
 * Row holder that looks up child views by id and caches them in a SparseArray, so repeated binds
 * of a recycled row skip findViewById. Typed getters cast the cached view, and the setter helpers
 * return the holder so calls chain, e.g. holder.setText(a, s).setImageResource(b, r).
 */
package com.ixvivel.babynurse.views.recyclerview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.jkyimage.JImageView;

public class RViewHolder extends RecyclerView.ViewHolder{

	private SparseArray<View> mViews;

	public RViewHolder(View itemView) {
		super(itemView);
		mViews = new SparseArray<View>();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public RViewHolder click(int viewId, View.OnClickListener listener) {
		View view = find(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public RViewHolder display(int viewId, String url) {
		// Loading is delegated to JImageView.display, so the view with this id must be a
		// JImageView.
		getJImageView(viewId).display(url);
		return this;
	}

	public Button getButton(int viewId) {
		return ((Button) getView(viewId));
	}

	public EditText getEditText(int viewId) {
		return ((EditText) getView(viewId));
	}

	public ImageButton getImageButton(int viewId) {
		return (ImageButton) getView(viewId);
	}

	public ImageView getImageView(int viewId) {
		return ((ImageView) getView(viewId));
	}

	public View getItemView() {
		return itemView;
	}

	public JImageView getJImageView(int viewId) {
		return ((JImageView) getView(viewId));
	}

	public TextView getTextView(int viewId) {
		return ((TextView) getView(viewId));
	}

	public View getView(int viewId) {
		return find(viewId);
	}

	public RViewHolder setBackground(int viewId, int backgrounId) {
		find(viewId).setBackgroundResource(backgrounId);
		return this;
	}

	public RViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		getImageView(viewId).setImageBitmap(bitmap);
		return this;
	}

	public RViewHolder setImageDrawable(int viewId, Drawable drawable) {
		getImageView(viewId).setImageDrawable(drawable);
		return this;
	}

	public RViewHolder setImageResource(int viewId, int resId) {
		getImageView(viewId).setImageResource(resId);
		return this;
	}

	public RViewHolder setText(int viewId, CharSequence text) {
		// Both setText overloads resolve through find, so the id must name a TextView or a
		// subclass of it.
		TextView textView = find(viewId);
		textView.setText(text);
		return this;
	}

	public RViewHolder setText(int viewId, String text) {
		TextView textView = find(viewId);
		textView.setText(text);
		return this;
	}
}
