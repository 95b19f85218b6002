/*
 * Binds one recommended video per row into a LivePosterIv poster, a duration and a title. Title
 * highlighting follows the same rule as the other video lists: the title at selectedPosition gets
 * the theme colour only while isSelect is true, and every other title gets the plain colour. No
 * sizes are set from the screen here, so the row dimensions come from the layout alone.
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

public class LikeVideoAdapter extends SimpleListAdapter<VideoUrlBean.VideosBean.LikeVideoBean>{
    private Context mContext;
    /**
     * Highlighted row, compared against location in convert and used only while isSelect is true.
     */
    private int selectedPosition = 0;
    private boolean isSelect = false;

    public LikeVideoAdapter(List<VideoUrlBean.VideosBean.LikeVideoBean> lists, int layoutId, Context mContext) {
        super(lists, layoutId, mContext);
        this.mContext = mContext;
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Neither setter redraws rows; the list must be refreshed for a new highlight to show.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public void convert(RecyclerViewHolder holder, VideoUrlBean.VideosBean.LikeVideoBean recommendVideo, int location) {
        LivePosterIv posterIv = holder.getView(R.id.poster_iv);
        TextView durationTextView = holder.getView(R.id.live_duration);
        TextView titleTextView = holder.getView(R.id.live_title);
        TextView watchNumTextView = holder.getView(R.id.live_watch_num);

        // Setting the plain colour in every other case resets rows recycled from a highlighted
        // position.
        if (isSelect){
            if (selectedPosition == location) {
                titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
            } else {
                titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.six));
            }
        }else{
            titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.six));
        }





        // The shadow is applied on each bind, before the null check, so it is set even for a null
        // item.
        durationTextView.setShadowLayer(1,1,2,ContextCompat.getColor(mContext,R.color.six));
        // Fields missing from the bean are skipped, so those views keep what they last showed.
        if(recommendVideo!=null){

            if(recommendVideo.getTitle()!=null) {
                titleTextView.setText(recommendVideo.getTitle());
            }

            if (recommendVideo.getDuration()!=null){
                durationTextView.setText(recommendVideo.getDuration());
            }

            if (recommendVideo.getImg()!=null) {
                // The placeholder and the error image are both the default background; the poster
                // is cropped to fill and passed through RoundedCornersTransform with 6.
                Glide.with(mContext)
                        .load(recommendVideo.getImg())
                        .placeholder(R.drawable.live_default_bg)
                        .error(R.drawable.live_default_bg)
                        .centerCrop()
                        .transform(new RoundedCornersTransform(mContext,6))
                        .into(posterIv);
            }


        }
    }
}
