/*
 * Fills each row of the know-how layout with a CollectionItem's title and intro text; no images or
 * click handlers are bound.
 */
package com.ixvivel.babynurse.adapter.forum;

import android.content.Context;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.forum.CollectionItem;
import com.ixvivel.libs.adapter.base.BaseAdapter;
import com.ixvivel.libs.adapter.base.ViewHolder;

import java.util.List;

/**
 * <br> Function: 育儿干货adapter
 */
public class KnowhowAdapter extends BaseAdapter<CollectionItem> {

    /**
     * Passes the row layout id to BaseAdapter along with the context and list.
     */
    public KnowhowAdapter(Context context, List<CollectionItem> list) {
        super(context, list, R.layout.adapter_knowhow_layout);
    }

    @Override
    public void convert(ViewHolder holder, CollectionItem item, int position) {
        holder.setText(R.id.adapter_knowhow_tv_title, item.getTitle())
                .setText(R.id.adapter_knowhow_tv_content, item.getIntro());
    }

}
