package com.ixvivel.libs.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivel.libs.adapter.base.ItemAdapter;

import java.util.List;

/**
 * The list adapter of com.ixvivel.libs.adapter.base for rows that use this package's holders.
 * Its rows are CommonViewHolders; a subclass fills them by overriding either convert taking a
 * ViewHolder or convert taking a CommonViewHolder.
 */
public abstract class CommonAdapter<T> extends ItemAdapter<T> {

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected com.ixvivel.libs.adapter.base.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        return ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
    }

    @Override
    public final void convert(com.ixvivel.libs.adapter.base.ViewHolder holder, T item, int position) {
        convert((CommonViewHolder) holder, item, position);
    }

    public void convert(CommonViewHolder holder, T item, int position) {
        convert((ViewHolder) holder, item, position);
    }

    public void convert(ViewHolder holder, T item, int position) {
    }
}
