/*
 * Shows a wheel-style picker built from a ListView exactly three rows tall that lists the strings
 * given to setList. A black label sits over the list's middle row, and the images ivAdd and ivSub
 * fill the rows above and below the list. onScroll records the top visible row and how much of it
 * still shows, and near either end it jumps by a third of the list so the wheel seems endless.
 * When scrolling settles, onScrollStateChanged snaps to the nearest row and passes the middle
 * value to the label and the listener.
 */
package com.ixvivel.babynurse.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.babynurse.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NumberPicker extends RelativeLayout implements
        View.OnTouchListener, AbsListView.OnScrollListener {

    private TextView textView;

    /**
     * mList backs the adapter and holds the shown rows; data is the caller's latest list, read
     * only for its size in onScroll.
     */
    private List<String> mList;
    private List<String> data;

    private ListView numListView;

    private Context mContext;
    private NumberAdapter mAdapter;

    private RelativeLayout relativeLayoutItem;
    private OnDataSetChangeListener dataSetChangeListener;

    private ImageView ivAdd;
    private ImageView ivSub;

    /**
     * Written by onScroll and read when scrolling settles: firstViewHeight is the top visible
     * row's bottom edge, that is, how many pixels of it still show, and stopPosition is that row's
     * index.
     */
    private int firstViewHeight, stopPosition;
    /**
     * Row height in pixels that sizes every band; the AttributeSet constructors read it from the
     * itemHeight attribute, while NumberPicker(Context) keeps 50.
     */
    private int itemHeight = 50;


    public NumberPicker(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        // Read before init, because init sizes every view from itemHeight.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        itemHeight = typedArray.getDimensionPixelSize(R.styleable.NumberPicker_itemHeight, 50);
        typedArray.recycle();

        init(context);
    }

    /**
     * Stacks three overlapping bands measured in itemHeight rows: the list covers rows one to
     * three of a five-row band, the label covers row two, and ivAdd and ivSub cover rows zero and
     * four. With itemHeight 50 the list spans 50 to 200 px and the label 100 to 150 px.
     */
    private void init(Context mContext) {
        mList = new ArrayList<String>();
        numListView = new ListView(mContext);

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, itemHeight * 3);
        listParams.topMargin = itemHeight;
        listParams.bottomMargin = itemHeight;
        numListView.setLayoutParams(listParams);
        numListView.setDividerHeight(0);
        numListView.setSelector(R.color.color_f5f5f5);
        numListView.setBackgroundResource(R.color.color_f5f5f5);
        numListView.setVerticalScrollBarEnabled(false);
        numListView.setCacheColorHint(mContext.getResources().getColor(
                android.R.color.transparent));

        relativeLayout.addView(numListView);
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(relativeLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight * 5));


        RelativeLayout rl_select = new RelativeLayout(mContext);
        textView = new TextView(mContext);
        textView.setBackgroundResource(R.drawable.ic_toolhandbook_mt_double_blue_line);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        textParams.topMargin = itemHeight * 2;
        textView.setLayoutParams(textParams);
        rl_select.setGravity(Gravity.CENTER);
        rl_select.setFocusable(true);

        rl_select.addView(textView);
        addView(rl_select, new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));


        RelativeLayout rl_arrow = new RelativeLayout(mContext);
        ivAdd = new ImageView(mContext);
        ivSub = new ImageView(mContext);

        ivAdd.setImageResource(R.drawable.ic_toolhandbook_mt_dialog_arrow_up);
        ivSub.setImageResource(R.drawable.ic_toolhandbook_mt_dialog_arrow_down);

        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, itemHeight);

        ivAdd.setLayoutParams(addParams);
        subParams.topMargin = itemHeight * 4;
        ivSub.setLayoutParams(subParams);
        rl_arrow.setGravity(Gravity.CENTER);
        rl_arrow.addView(ivAdd);
        rl_arrow.addView(ivSub);

        addView(rl_arrow, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The scroll listener is only set in setList, because onScroll reads data, which is null
        // until then.
        numListView.setOnTouchListener(this);
    }

    /**
     * Adds the list onto whatever mList already holds, then builds a fresh adapter over mList.
     */
    public void setList(final List<String> list) {
        data = list;
        mList.addAll(list);
        mAdapter = new NumberAdapter(mList, mContext);
        numListView.setAdapter(mAdapter);
        numListView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        stopPosition = firstVisibleItem;
        relativeLayoutItem = (RelativeLayout) numListView.getChildAt(0);
        if (relativeLayoutItem != null) {
            firstViewHeight = relativeLayoutItem.getBottom();
        }
        // 判断是不是第一项
        if (firstVisibleItem <= 2) {
            // Example: 30 rows hold one ten-value sequence three times; reaching top row 2 jumps
            // to row 12, which moves the middle row from index 3 to 13, the same value. The shown
            // values stay the same across the jump only when the list repeats every third of its
            // length.
            numListView.setSelection(data.size() / 3 + 2);
        }
        // 判断是不是最后一项
        else if (firstVisibleItem + visibleItemCount > mList.size() - 2) {
            // With 30 rows, a top row of 26 and three visible rows give 29 > 28, so the list jumps
            // back ten rows to 16.
            numListView.setSelection(firstVisibleItem - data.size() / 3);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling is skipped, so this snaps both while a finger holds the list and when the
        // list goes idle.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // 根据首项露出的高度对齐到最近的一项
            if (firstViewHeight > itemHeight / 2) {
                // Example with itemHeight 50: if 30 px of the top row show, 30 > 25, so that row
                // stays on top and stopPosition + 1 is centred; with 20 px showing, the list
                // advances one row and stopPosition + 2 is centred.
                numListView.setSelection(stopPosition);
                textView.setText(mList.get(stopPosition + 1));
                if (dataSetChangeListener != null) {
                    dataSetChangeListener.onDataSet(this, mList.get(stopPosition + 1));
                }
            } else {
                numListView.setSelection(stopPosition + 1);
                textView.setText(mList.get(stopPosition + 2));
                if (dataSetChangeListener != null) {
                    dataSetChangeListener.onDataSet(this, mList.get(stopPosition + 2));
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                textView.setText("");
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * 重置list并通知dataSet去改变
     *
     * @param newData
     */
    public void resetList(List<String> newData) {
        // Null is ignored. mList is changed in place because the adapter holds that same list, so
        // setList must have run first to create mAdapter; the label and the position are left as
        // they were.
        if (newData != null) {
            data = newData;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            mList.addAll(newData);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSelection(int location) {
        // location is the top row, so the middle row location + 1 must exist: with 30 rows, 28
        // centres row 29 and 29 is ignored. The listener is not called from here.
        if (numListView.getCount() > location + 1 && location >= 0) {
            numListView.setSelection(location);
            textView.setText(mList.get(location + 1));
        }
    }

    /**
     * Receives the picker and the middle-row string each time onScrollStateChanged snaps.
     */
    public interface OnDataSetChangeListener {
        void onDataSet(View view, String value);
    }

    public void setOnDataChangeListener(OnDataSetChangeListener listener) {
        dataSetChangeListener = listener;
    }

    /**
     * Inner rather than static so that each row takes the picker's itemHeight and lines up with
     * the list and the label.
     */
    class NumberAdapter extends BaseAdapter {

        List<String> items;
        Context context;

        public NumberAdapter(List<String> items, Context mContext) {
            this.items = items;
            this.context = mContext;
        }

        public int getCount() {
            return items != null ? items.size() : 0;
        }


        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView textView;
            RelativeLayout container;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its view tree in the tag, so only its text is set; rows are
            // gray beneath the black label.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                viewHolder.container = new RelativeLayout(context);
                viewHolder.textView = new TextView(context);
                viewHolder.textView.setGravity(Gravity.CENTER);
                viewHolder.textView.setTextSize(20);
                viewHolder.textView.setTextColor(Color.GRAY);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        itemHeight);
                viewHolder.textView.setLayoutParams(itemParams);
                viewHolder.container.addView(viewHolder.textView);
                convertView = viewHolder.container;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(items.get(position));

            return convertView;
        }
    }

}
