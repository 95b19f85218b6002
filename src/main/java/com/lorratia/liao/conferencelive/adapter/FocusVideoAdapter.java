/*
 * Binds focus videos into rows showing a poster, duration and title, with the poster loaded by
 * Glide using center crop and rounded corners. The title takes the theme colour only when
 * selection is on and the row's position equals selectedPosition; every other row uses the neutral
 * colour. Neither setter refreshes the list, so a caller has to notify the adapter after changing
 * selection.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.utils.LivePosterIv;
import com.lorratia.liao.conferencelive.utils.view.RoundedCornersTransform;

import java.util.List;

public class FocusVideoAdapter extends SimpleListAdapter<VideoUrlBean.VideosBean.FocusVideoBean> {
    /**
     * Starts at 0 but has effect only once setSelect(true) is called.
     */
    private int selectedPosition = 0;
    private Context mContext;
    private boolean isSelect = false;

    public FocusVideoAdapter(List<VideoUrlBean.VideosBean.FocusVideoBean> data, int defItemRes, Context context) {
        super(data, defItemRes, context);
        mContext = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public void convert(RecyclerViewHolder holder, VideoUrlBean.VideosBean.FocusVideoBean s, int position) {
        LivePosterIv imageView = holder.getView(R.id.poster_iv);
        TextView duration = holder.getView(R.id.live_duration);
        TextView live_title = holder.getView(R.id.live_title);
        TextView live_watch_num = holder.getView(R.id.live_watch_num);
        // Both branches set the colour, so a reused row never keeps the highlight from a previous
        // position.
        if (isSelect == true) {
            if (selectedPosition == position) {
                live_title.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
            } else {
                live_title.setTextColor(ContextCompat.getColor(mContext, R.color.six));
            }
        } else {
            live_title.setTextColor(ContextCompat.getColor(mContext, R.color.six));
        }
        // Every duration label gets the same shadow, whether or not the video has a duration.
        duration.setShadowLayer(1, 1, 2, ContextCompat.getColor(mContext, R.color.six));
        if (s != null) {
            if (s.getTitle() != null) {
                live_title.setText(s.getTitle());
            }
            // A null title, duration or image leaves the view's previous content in place.
            if (s.getDuration() != null) {
                duration.setText(s.getDuration());
            }
            if (s.getImg() != null) {
                // The default background shows while loading and on failure; the image is
                // center-cropped and then given rounded corners of radius 6.
                Glide.with(mContext)
                        .load(s.getImg())
                        .placeholder(R.drawable.live_default_bg)
                        .error(R.drawable.live_default_bg)
                        .centerCrop()
                        .transform(new RoundedCornersTransform(mContext, 6))
                        .into(imageView);
            }
        }
    }


}
