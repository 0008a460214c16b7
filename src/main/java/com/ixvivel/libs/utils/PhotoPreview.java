package com.ixvivel.libs.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Full-screen preview of picked photos with a delete button. Deleting removes the photo from the
 * caller's own list and then tells the listener; the preview closes when the list is empty.
 */
public class PhotoPreview extends ImageViewer {

    public interface OnItemDelListener {
        void onItemDel(int position);
    }

    /**
     * photos are local paths or addresses; options may be null for the loader's defaults.
     */
    public PhotoPreview(Activity activity, List<String> photos, int index, DisplayImageOptions options,
                        final OnItemDelListener listener) {
        super(activity, photos, index, null, options);
        TextView delete = new TextView(activity);
        delete.setText("删除");
        delete.setTextColor(0xffffffff);
        delete.setTextSize(16);
        int pad = (int) DensityUtils.dip2px(activity, 12);
        delete.setPadding(pad, pad, pad, pad);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (urls.isEmpty()) {
                    return;
                }
                int position = pager.getCurrentItem();
                urls.remove(position);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemDel(position);
                }
                if (urls.isEmpty()) {
                    dismiss();
                }
            }
        });
        root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }
}
