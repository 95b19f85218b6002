/*
 * Draws a divider drawable after each RecyclerView child, below each item in vertical lists and to
 * its right in horizontal ones. getItemOffsets reserves room for the divider, and onDraw picks the
 * drawing path from the orientation set in the constructor or setOrientation.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线类
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Attribute list passed to obtainStyledAttributes, so index 0 of the result is the theme's
     * listDivider drawable.
     */
    private static final int[] ATTRS = {android.R.attr.listDivider};    //它用于你拿到那个系统的资源值。
    private Drawable divider;

    private int mOrientation;    //方向

    // 是否绘制最后一条分割线
    private boolean includeLastDivider = true;// 默认绘制最后一条分割线

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the drawable from the context's theme; the TypedArray is recycled once the value
        // is taken.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();    //回收
        setOrientation(orientation);
    }

    /**
     * 设置方向
     * @param orientation
     */
    public void setOrientation(int orientation) {
        // Only LinearLayoutManager's two orientation constants are accepted; any other value
        // throws and leaves the current orientation unchanged.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * 绘制分割线
     * @param c
     * @param parent
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 设置分割线Drawable类型
     * @param drawable
     */
    public void setDividerDrawable(Drawable drawable) {
        divider = drawable;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // With includeLastDivider false, the loop stops one child short, so the last attached
        // child gets no divider; it counts attached children, not adapter items.
        final int childCount = includeLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height; e.g. bottom 200, margin 8 and height 2 give a band from
            // 208 to 210 across the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = includeLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Adds the divider's intrinsic height below each item in vertical mode, or its
            // intrinsic width to the right in horizontal mode.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

   
}
