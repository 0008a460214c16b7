package com.ixvivel.libs.adapter.common;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The same row holder under the name the circle adapters use.
 */
public class CommonViewHolder extends ViewHolder {

    protected CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }
}
