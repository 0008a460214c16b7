package com.ixvivel.babynurse.views.fragmentnavigaor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main screen's bottom bar. Its tab items are the child views given in the layout, and a
 * child's index is its tab position.
 */
public class BottomNavigatorView extends LinearLayout {

    private OnBottomNavigatorViewItemClickListener listener;

    public BottomNavigatorView(Context context) {
        this(context, null);
    }

    public BottomNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBottomNavigatorViewItemClick(position, v);
                    }
                }
            });
        }
    }

    /**
     * Marks only the item at position as selected; a group passes the state on to its children.
     */
    public void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnBottomNavigatorViewItemClickListener(OnBottomNavigatorViewItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBottomNavigatorViewItemClickListener {
        void onBottomNavigatorViewItemClick(int position, View itemView);
    }
}
