package com.ixvivel.libs.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row holder of com.ixvivel.libs.adapter.base under the name CommonAdapter's rows use.
 */
public class ViewHolder extends com.ixvivel.libs.adapter.base.ViewHolder {

    protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    /**
     * The holder of convertView, or a new row inflated from layoutId when there is none to
     * reuse.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
        return new CommonViewHolder(context, parent, layoutId, position);
    }
}
