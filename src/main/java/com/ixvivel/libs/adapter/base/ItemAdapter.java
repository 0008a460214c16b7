package com.ixvivel.libs.adapter.base;

import android.content.Context;

import java.util.List;

/**
 * BaseAdapter under the name the search result pages use.
 */
public abstract class ItemAdapter<T> extends BaseAdapter<T> {

    public ItemAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }
}
