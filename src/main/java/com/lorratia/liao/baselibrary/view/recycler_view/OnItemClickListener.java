/*
 * Callback for a tapped item row; with two headers, a tap on adapter row 3 reports 1.
 */
package com.lorratia.liao.baselibrary.view.recycler_view;

/**
 * Item click on a WrapRecyclerView. The position counts the adapter's items only, headers left out.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
