/*
 * Adds nothing to LivePosterIv. Only the constructor that takes attributes is offered.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Poster of a booked meeting: measured as LivePosterIv (16:9 to its width).
 */
public class MeetingPostImageView extends LivePosterIv {

    public MeetingPostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
