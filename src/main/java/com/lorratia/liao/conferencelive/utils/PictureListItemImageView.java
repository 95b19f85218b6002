/*
 * An ImageView that is measured square from its width. It falls back to the ImageView measurement
 * when the height is exact or the width is unspecified.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cell of a photo grid. Unless the layout fixes its height or leaves its width open,
 * it is as high as it is wide.
 */
public class PictureListItemImageView extends ImageView {

    public PictureListItemImageView(Context context) {
        super(context);
    }

    public PictureListItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureListItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same rule as LivePosterIv: an exact height is kept, and a width with no limit leaves
        // nothing to make a square from.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height equals the width, so a cell 360 px wide becomes 360×360.
        setMeasuredDimension(width, width);
    }
}
