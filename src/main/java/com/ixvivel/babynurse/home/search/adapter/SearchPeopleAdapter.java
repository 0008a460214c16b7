/*
 * Shows plain strings, one per row, starting with no list; each string is written directly into
 * the row's root view.
 */
package com.ixvivel.babynurse.home.search.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;

public class SearchPeopleAdapter extends CommonAdapter<String> {
    public SearchPeopleAdapter(Context context) {
        super(context, null, R.layout.adapter_home_search_people_search);
    }

    @Override
    public void convert(ViewHolder holder, String s, int position) {
        // The row layout's root view must be a TextView for this assignment to work.
        TextView view = holder.getConvertView();
        view.setText(s);
    }
}
