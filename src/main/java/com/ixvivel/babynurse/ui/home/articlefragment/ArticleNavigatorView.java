/*
 * Builds a horizontal row of tab titles from a list of home sections and reports taps on them
 * through a listener. addNavigatorView rebuilds the row, and its layout depends on the count. One
 * title fills the row, two share it equally, and three or more are interleaved with flexible
 * spaces. select(index) then marks one title selected and clears the rest. It maps the data index
 * to a child position that allows for those spaces, so it must be called after the row has been
 * built.
 */
package com.ixvivel.babynurse.ui.home.articlefragment;

import android.content.Context;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivel.babynurse.home.HomeSection;

import java.util.List;

public class ArticleNavigatorView extends LinearLayoutCompat {
    public ArticleNavigatorView(Context context) {
        this(context, null);
    }

    public ArticleNavigatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Recurses through view groups so the group and every descendant get the same selected state;
     * a leaf view such as an ArticleTextView or a Space is set directly.
     */
    private void setChildrenSelected(View view, boolean selected) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            vg.setSelected(selected);
            for (int i = 0; i < vg.getChildCount(); i++) {
                setChildrenSelected(vg.getChildAt(i), selected);
            }
        } else {
            view.setSelected(selected);
        }
    }

    public void addNavigatorView(List<HomeSection> data) {
        // Old titles and spaces are cleared first, so calling this again replaces the row; a null
        // list leaves the row empty.
        removeAllViews();
        if (data == null) return;
        int size = data.size();
        Context context = getContext();
        for (int i = 0; i < size; i++) {
            String title = data.get(i).getClass_name();
            final ArticleTextView view = new ArticleTextView(context);
            final ViewGroup.LayoutParams lp;
            ViewGroup.LayoutParams slp = null;
            // A single title fills the whole row and is centred.
            if (size == 1) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                view.setGravity(Gravity.CENTER);
            } else if (size == 2) {
                // With two titles, zero width plus weight 1 gives each half of the row.
                lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                view.setGravity(Gravity.CENTER);
            } else {
                // With three or more titles, each one wraps its text. The first is left aligned,
                // the last right aligned and the middle ones centred. Every title except the last
                // is followed by a weight-1 Space one pixel high, so leftover width is spread
                // evenly between titles. For example, three titles give children T0, S, T1, S, T2.
                if (i == 0) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    slp = new LayoutParams(0, 1, 1f);

                } else if (i == size - 1) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                } else {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    view.setGravity(Gravity.CENTER);
                    slp = new LayoutParams(0, 1, 1f);

                }
            }
            view.setText(title);
            // The loop index is copied into a final local so each click listener reports its own
            // position.
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the row is
                    // built still receives clicks; without one, taps are ignored.
                    if (listener != null) {
                        listener.onNavigatorItemClick(index, v);
                    }
                }
            });
            addView(view, lp);
            if (slp != null) {
                addView(new Space(context), slp);
            }
        }
    }

    /**
     * Selection walks every child, including spaces, setting only the matching one to true and all
     * others to false.
     */
    public void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // When spaces sit between titles (three or more), the titles are at even child
            // positions, so data index 2 is child 4; with one or two titles index is the child.
            if (i == (getChildCount() > 2 ? index << 1 : index)) {
                setChildrenSelected(child, true);
            } else {
                setChildrenSelected(child, false);
            }
        }
    }

    /**
     * Package-visible and unset by default; assigned through setOnNavigatorItemClickListener.
     */
    NavigatorItemClickListener listener;

    public void setOnNavigatorItemClickListener(NavigatorItemClickListener listener) {
        this.listener = listener;
    }


    public interface NavigatorItemClickListener {
        void onNavigatorItemClick(int index, View view);
    }
}
