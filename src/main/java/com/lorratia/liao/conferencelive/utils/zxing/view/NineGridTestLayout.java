/*
 * Lays out up to nine pictures as square cells. setUrlList builds one ImageView per URL, starts a
 * Glide load for each and requests layout. onMeasure and onLayout then place the children from the
 * child count alone, both through columns() and cellSize(), so measured and laid-out cells agree.
 * The height is derived from the rows; the width is whatever the parent gives.
 */
package com.lorratia.liao.conferencelive.utils.zxing.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.conferencelive.activity.PhotoActivity;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an article in a grid of up to nine: one picture alone is shown at two thirds of
 * the width, four in two rows of two, any other count in rows of three. Tapping a picture opens
 * the viewer on all of them at that picture.
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;

    /**
     * The URLs now shown; click listeners read it at tap time.
     */
    private final List<String> urlList = new ArrayList<>();
    /**
     * 3 dp between cells, both across and down.
     */
    private final int gap;

    public NineGridTestLayout(Context context) {
        this(context, null);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = DisplayUtils.dpToPx(context, 3);
    }

    /**
     * Shows these pictures, replacing the ones shown before; null or empty shows none.
     */
    public void setUrlList(List<String> urls) {
        urlList.clear();
        if (urls != null) {
            // Only the first nine are kept: twelve URLs show nine pictures.
            urlList.addAll(urls.subList(0, Math.min(MAX_COUNT, urls.size())));
        }
        removeAllViews();
        for (int i = 0; i < urlList.size(); i++) {
            // A final copy of the index, for the click listener.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PhotoActivity.class);
                    // The copy is an ArrayList, so it can go in the Intent as Serializable and
                    // does not change with a later setUrlList.
                    intent.putExtra("urlList", new ArrayList<>(urlList));
                    intent.putExtra("position", position);
                    getContext().startActivity(intent);
                }
            });
            addView(imageView);
            Glide.with(getContext()).load(urlList.get(i)).centerCrop().into(imageView);
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        // One picture gets 1 column, four get 2, any other count gets 3: five pictures give 3
        // columns in 2 rows.
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        if (getChildCount() == 1) {
            // A lone picture is a square two thirds of the width: a width of 900 gives 600.
            return width * 2 / 3;
        }
        // Cells are a third of the width even in rows of two, so all grids share one cell size.
        return (width - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content width, padding removed; the spec's size is used whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int cell = cellSize(width);
            // Ceiling division: 5 children in 3 columns give (5 + 2) / 3 = 2 rows.
            int rows = (count + columns() - 1) / columns();
            int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // For a width of 900 and a gap of 9, the cell is 294, and 2 rows give 2 × 294 + 9 =
            // 597.
            height = rows * cell + (rows - 1) * gap;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) return;
        // The cell is recomputed from the final width, the same formula onMeasure used.
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        int columns = columns();
        for (int i = 0; i < count; i++) {
            // Position follows from the index: child 3 in 3 columns goes to column 0 of row 1.
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
