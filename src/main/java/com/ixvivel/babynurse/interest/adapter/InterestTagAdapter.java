/*
 * Feeds a grid of selectable tags. Each cell is a centred, single-line text view whose colours
 * show whether its tag is selected. A tap on a cell flips that tag's flag in the shared list and
 * asks the grid to rebind, which redraws the colours. getSelectData reads the same flags to report
 * the choice.
 */
package com.ixvivel.babynurse.interest.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.user.SelectableTag;

import java.util.List;

/**
 * Grid of interest tags. Tapping a tag flips its sel flag, and a selected tag is drawn filled.
 * The adapter shows the caller's list itself, so changes to it need notifyDataSetChanged.
 */
public class InterestTagAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Positions from the grid index straight into this list, so it must not change size without a
     * notifyDataSetChanged.
     */
    private final List<SelectableTag> tags;

    public InterestTagAdapter(Context context, List<SelectableTag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public SelectableTag getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a tag when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // The 36dp cell height is scaled by screen density; at density 2 it is 72 pixels.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            view.setTextSize(14);
        }
        // A new listener is set on every bind, so a recycled cell toggles the tag it now shows
        // rather than an earlier one.
        final SelectableTag tag = tags.get(position);
        view.setText(tag.getTag());
        if (tag.isSel()) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_interest_tag_bg_selected));
            view.setTextColor(ContextCompat.getColor(context, R.color.nav_interest_tag_text_selected));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_interest_tag_bg_normal));
            view.setTextColor(ContextCompat.getColor(context, R.color.nav_interest_tag_text_normal));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tag.setSel(!tag.isSel());
                // This rebinds every visible cell, so the tapped one is redrawn with its new
                // colours.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * The ids of the selected tags in list order, joined by commas, e.g. "1,3"; "" when none is
     * selected.
     */
    public String getSelectData() {
        StringBuilder sb = new StringBuilder();
        for (SelectableTag tag : tags) {
            if (tag.isSel()) {
                // The comma goes before every id but the first, so the result has no leading or
                // trailing comma.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(tag.getId());
            }
        }
        return sb.toString();
    }
}
