package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Poster of a booked meeting. Unless the layout fixes its height or leaves its width open,
 * it is 16:9 to its width.
 */
public class MeetingPostImageView extends ImageView {

    public MeetingPostImageView(Context context) {
        super(context);
    }

    public MeetingPostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingPostImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * 9 / 16);
    }
}
