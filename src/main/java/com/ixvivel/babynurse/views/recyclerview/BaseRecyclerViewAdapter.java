/*
 * Holds a list of items for a vlayout DelegateAdapter and binds each row through RViewHolder.
 * Subclasses supply the row layout in getItemLayoutId and fill views in bindData.
 * onCreateViewHolder inflates that layout, and onBindViewHolder passes the item at the position,
 * then attaches any registered click listeners. The add, addAll, delete, clear and swap methods
 * change the list and then send the matching RecyclerView notice, so data should be changed
 * through them.
 */
package com.ixvivel.babynurse.views.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView通过继承Adapter类实现。
 * 
 * 
 * @param <T>
 *            数据源类
 */
public abstract class BaseRecyclerViewAdapter<T> extends DelegateAdapter.Adapter<RViewHolder> {

    protected final Context mContext;
    private RItemClickListener mClickListener;
    private RItemLongClickListener mLongClickListener;
    protected LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so changes made to it elsewhere need a notify call;
     * null counts as zero items.
     */
    protected List<T> datas;

    public BaseRecyclerViewAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.datas = datas;
    }

    public void add(int location, T item) {
        // The list is created lazily so adding works after a null list was given; location must
        // lie between 0 and the current size.
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        datas.add(location, item);
        notifyItemInserted(location);
    }

    public void addAll(int location, List<T> item) {
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        datas.addAll(location, item);
        // The range length is the inserted list's size, e.g. inserting 3 items at 2 notifies
        // positions 2 to 4.
        notifyItemRangeInserted(location, item.size());
    }

    protected abstract void bindData(RViewHolder holder, int position, T item);

    public void clear() {
        // count taken before clearing, otherwise the removed range would be empty
        int count = getItemCount();
        if (datas != null) {
            datas.clear();
        }
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        bindData(holder, position, datas.get(position));

        // Listeners are attached at bind time, so a listener set after rows are bound only reaches
        // rows bound later.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onItemLongClick(holder.itemView, position);
                    return true;
                }
            });
        }
    }

    public void delete(int position) {
        if (datas != null) {
            datas.remove(position);
        }
        notifyItemRemoved(position);
        // Rows from position onward rebind so their click listeners get their new positions; e.g.
        // deleting index 2 of 5 leaves 4 items and rebinds from 2.
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    protected abstract int getItemLayoutId(int viewType);

    @Override
    public void onViewAttachedToWindow(RViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new RViewHolder(mInflater.inflate(getItemLayoutId(viewType), parent, false));
    }

    public void setData(List<T> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public final void setOnItemClickListener(RItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public final void setOnItemLongClickListener(RItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public void swap(int firstPosition, int secondPosition) {
        // datas must be non-null and both positions valid indices.
        Collections.swap(datas, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }
}
