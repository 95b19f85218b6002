/*
 * Shows four fixed FAQ rows, each inflated from its own layout, using the position as the view
 * type. There is no data and nothing is bound, so all content comes from the layouts.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorratia.liao.conferencelive.R;

public class FqaAdapter extends RecyclerView.Adapter {
    private Context mContext;

    class FqaViewHolder extends RecyclerView.ViewHolder {
        public FqaViewHolder(View itemView) {
            super(itemView);
        }
    }

    public FqaAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only view types 0 to 3 occur, because getItemViewType returns the position and the count is
     * 4; any other value would leave view null.
     */
    public FqaViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fqa_q1_layout, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fqa_q2_layout, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fqa_q3_layout, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fqa_q4_layout, parent, false);
        }
        return new FqaViewHolder(view);
    }

    /**
     * Binding does nothing, as every row is static.
     */
    public void bindItem(FqaViewHolder holder, final int position) {

    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a row never reuses another row's layout.
        return position;
    }

    @Override
    public int getItemCount() {
        // Fixed at four, matching the four layouts in createHolder.
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FqaViewHolder) holder, position);
    }
}
