/*
 * Wraps the caller's adapter in an inner WrapAdapter that puts header views, the adapter's items
 * and footer views in one position range, and keeps parallel lists of views and their unique view
 * types. Adds, removes, listener changes and any change reported by the inner adapter all end in a
 * full notifyDataSetChanged on the wrapper. For grids, FullSpanLookup is installed around the
 * existing span lookup whenever the adapter or layout manager changes. Fixed rows then fill a line
 * while items keep their own spans.
 */
package com.lorratia.liao.baselibrary.view.recycler_view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that shows header views above and footer views below the adapter's items, and
 * reports item clicks with positions that leave the headers out.
 * Headers and footers belong to the adapter they were added to: setAdapter drops them.
 * The empty view is shown while the adapter has no items and hidden otherwise.
 */
public class WrapRecyclerView extends RecyclerView {

    private final List<View> headerViews = new ArrayList<>();
    /**
     * Parallel to headerViews: the type at index i belongs to the header at index i, and
     * footerTypes pairs with footerViews the same way.
     */
    private final List<Integer> headerTypes = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final List<Integer> footerTypes = new ArrayList<>();
    /* Each added header or footer gets a view type of its own, never reused. */
    private int nextViewType = Integer.MIN_VALUE;
    private View emptyView;
    private OnItemClickListener onItemClickListener;
    private WrapAdapter wrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old inner adapter stops its later changes from refreshing this
        // view.
        if (wrapAdapter != null) {
            wrapAdapter.release();
        }
        headerViews.clear();
        headerTypes.clear();
        footerViews.clear();
        footerTypes.clear();
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        // Runs after the new adapter is set, since the lookup asks wrapAdapter which positions are
        // items.
        installSpanLookup();
        updateEmptyView();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        installSpanLookup();
    }

    private void installSpanLookup() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // The check keeps the lookup from being wrapped again each time setAdapter or
            // setLayoutManager runs. The lookup already there is kept as the delegate for item
            // rows.
            if (!(grid.getSpanSizeLookup() instanceof FullSpanLookup)) {
                grid.setSpanSizeLookup(new FullSpanLookup(grid, grid.getSpanSizeLookup()));
            }
        }
    }

    public void addHeaderView(View view) {
        // A null view or one already added is ignored, so each header appears once.
        if (view == null || headerViews.contains(view)) return;
        headerViews.add(view);
        headerTypes.add(nextViewType++);
        refresh();
    }

    public void removeHeaderView(View view) {
        int index = headerViews.indexOf(view);
        if (index < 0) return;
        headerViews.remove(index);
        // index is an int, so List.remove(int) drops the type at that position, not an Integer
        // equal to it.
        headerTypes.remove(index);
        refresh();
    }

    public void addFooterView(View view) {
        if (view == null || footerViews.contains(view)) return;
        footerViews.add(view);
        footerTypes.add(nextViewType++);
        refresh();
    }

    public void removeFooterView(View view) {
        int index = footerViews.indexOf(view);
        if (index < 0) return;
        footerViews.remove(index);
        footerTypes.remove(index);
        refresh();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyView();
    }

    /**
     * Scrolls so that the adapter's item at position (headers left out) is in view.
     */
    public void selectHeaderItem(int position) {
        // With two headers, position 0 scrolls to row 2.
        scrollToPosition(position + headerViews.size());
    }

    /**
     * The rows already bound get the listener too.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // The full refresh rebinds every row, and binding is where click listeners are set.
        refresh();
    }

    private void refresh() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyView() {
        if (emptyView == null) return;
        // Only the inner adapter's count matters, so headers and footers alone still count as
        // empty.
        boolean empty = wrapAdapter == null || wrapAdapter.inner.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Any inner change, whatever its range, becomes a full refresh of the wrapper,
                // because inner positions are offset by the header count.
                notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        boolean isItem(int position) {
            // True for positions past the headers and before the footers: with 2 headers and 5
            // items, positions 2 to 6.
            return position >= headerViews.size() && position < headerViews.size() + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 headers, 5 items and 1 footer: position 1 is headerTypes[1], position 4 is
            // the inner type of item 2, and position 7 is footerTypes[0].
            int headers = headerViews.size();
            if (position < headers) {
                return headerTypes.get(position);
            }
            int items = inner.getItemCount();
            if (position < headers + items) {
                return inner.getItemViewType(position - headers);
            }
            return footerTypes.get(position - headers - items);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Headers and footers are recognised only by the types kept in headerTypes and
            // footerTypes; any other type goes to the inner adapter.
            if (headerTypes.contains(viewType) || footerTypes.contains(viewType)) {
                // A header or footer view lives in a container of the holder's own, so a view
                // can move to a new holder while an old one still exists.
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedViewHolder(container);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final ViewHolder holder, int position) {
            int headers = headerViews.size();
            int items = inner.getItemCount();
            if (position < headers) {
                ((FixedViewHolder) holder).show(headerViews.get(position));
            } else if (position < headers + items) {
                // The inner adapter sees its own position: with 2 headers, row 4 binds item 2.
                inner.onBindViewHolder(holder, position - headers);
                if (onItemClickListener != null) {
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, so rows moved since binding
                            // still report correctly. isItem drops NO_POSITION and rows no longer
                            // in the item range.
                            int adapterPosition = holder.getAdapterPosition();
                            // The listener is checked again because it may be cleared after the
                            // row was bound.
                            if (onItemClickListener != null && isItem(adapterPosition)) {
                                onItemClickListener.onItemClick(adapterPosition - headerViews.size());
                            }
                        }
                    });
                }
            } else {
                ((FixedViewHolder) holder).show(footerViews.get(position - headers - items));
            }
        }
    }

    /**
     * Headers and footers take a whole row of a grid.
     */
    private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup original;

        FullSpanLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup original) {
            this.grid = grid;
            this.original = original;
        }

        @Override
        public int getSpanSize(int position) {
            // Headers, footers, and every row while no adapter is set, take the full span count,
            // for example 3 in a three-column grid.
            if (wrapAdapter == null || !wrapAdapter.isItem(position)) {
                return grid.getSpanCount();
            }
            // Items ask the original lookup with the header count removed, so it sees the inner
            // adapter's positions.
            return original.getSpanSize(position - headerViews.size());
        }
    }

    private static class FixedViewHolder extends ViewHolder {

        FixedViewHolder(FrameLayout container) {
            super(container);
        }

        void show(View view) {
            FrameLayout container = (FrameLayout) itemView;
            // The container already shows this view, so there is nothing to do.
            if (view.getParent() == container) return;
            container.removeAllViews();
            // A view still held by another container is taken out first, since addView throws
            // IllegalStateException for a view that has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }
}
