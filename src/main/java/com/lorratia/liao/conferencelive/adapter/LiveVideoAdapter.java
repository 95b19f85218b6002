/*
 * Fills the rows of a video list with a poster loaded by Glide with rounded corners, the title,
 * the duration and a formatted start-to-end time. When selection is on, the row at
 * selectedPosition shows its title and time in the theme color and other rows use R.color.six. The
 * two setters only store values, so rows change when convert next binds them.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.utils.LivePosterIv;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.conferencelive.utils.view.RoundedCornersTransform;

import java.util.List;

public class LiveVideoAdapter extends SimpleListAdapter<VideoUrlBean.VideosBean.MainVideoBean> {
    /**
     * Starts at the first row, and takes effect only after setSelect(true).
     */
    private int selectedPosition = 0;
    private Context mContext;
    private boolean isSelect = false;

    public LiveVideoAdapter(List<VideoUrlBean.VideosBean.MainVideoBean> data, int layoutId, Context context) {
        super(data, layoutId, context);
        mContext = context;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public void convert(RecyclerViewHolder holder, VideoUrlBean.VideosBean.MainVideoBean videos, int position) {
        LivePosterIv posterIv = holder.getView(R.id.poster_iv);
        TextView durationView = holder.getView(R.id.live_duration);
        TextView titleView = holder.getView(R.id.live_title);
        TextView timeView = holder.getView(R.id.live_watch_num);

        if (isSelect) {
            if (selectedPosition == position) {
                titleView.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
                timeView.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
            } else {
                titleView.setTextColor(ContextCompat.getColor(mContext, R.color.six));
                timeView.setTextColor(ContextCompat.getColor(mContext, R.color.six));
            }
        } else {
            titleView.setTextColor(ContextCompat.getColor(mContext, R.color.six));
        }

        // Each bind draws a shadow under the duration text with radius 1, offset by 1 and 2, in
        // R.color.six.
        durationView.setShadowLayer(1f, 1f, 2f, ContextCompat.getColor(mContext, R.color.six));
        if (videos != null) {
            if (videos.getTitle() != null) {
                titleView.setText(videos.getTitle());
            }
            if (videos.getDuration() != null) {
                durationView.setText(videos.getDuration());
            }
            // A null image url skips loading. Otherwise live_default_bg shows while loading and on
            // error, and the image is center-cropped and then rounded with a radius of 6.
            if (videos.getImg() != null) {
                Glide.with(mContext)
                        .load(videos.getImg())
                        .placeholder(R.drawable.live_default_bg)
                        .error(R.drawable.live_default_bg)
                        .centerCrop()
                        .transform(new RoundedCornersTransform(mContext, 6))
                        .into(posterIv);
            }
            timeView.setVisibility(View.VISIBLE);
            // The start and end times go unchanged to TimeRangeFormatter, which gives the visible
            // text.
            timeView.setText(TimeRangeFormatter.formatRange(videos.getStart_time(),videos.getEnd_time()));
        }
    }
}
