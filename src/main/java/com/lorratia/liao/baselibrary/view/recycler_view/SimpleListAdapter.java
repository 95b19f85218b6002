/*
 * Base adapter for lists whose rows all use one layout. onCreateViewHolder inflates that layout
 * into a RecyclerViewHolder, onBindViewHolder passes the item at the position to the subclass's
 * convert, and getItemCount reads the list's current size.
 */
package com.lorratia.liao.baselibrary.view.recycler_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter of one row layout over a list. It keeps the caller's list, so a caller that changes the
 * list and calls notifyDataSetChanged shows the change.
 */
public abstract class SimpleListAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected List<T> mData;
    protected int mLayoutId;
    protected Context mContext;
    private final LayoutInflater mInflater;

    public SimpleListAdapter(List<T> data, int layoutId, Context context) {
        this.mData = data;
        this.mLayoutId = layoutId;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the parent's layout params apply while RecyclerView itself adds
        // the row.
        return new RecyclerViewHolder(mInflater.inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and mData.get is never reached.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Fills one row with its item.
     */
    public abstract void convert(RecyclerViewHolder holder, T item, int position);
}
