/*
 * Binds one main-program video per row: its title, its poster and a time-range label in place of a
 * duration. The title width and the poster box both come from the shorter screen side. The title
 * colour follows isSelect and selectedPosition, which the caller sets and must then refresh the
 * list to show. Title and image are each applied only when non-null, and the time label only when
 * both start and end times are present.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.conferencelive.utils.view.RoundedCornersTransform;

import java.util.List;

public class MainVideoAdapter extends SimpleListAdapter<VideoUrlBean.VideosBean.MainVideoBean> {
    private Context mContext;
    /**
     * Index of the highlighted row, read by convert only while isSelect is true.
     */
    private int selectedPosition = 0;
    private boolean isSelect = false;

    public MainVideoAdapter(List<VideoUrlBean.VideosBean.MainVideoBean> lists, int layoutId, Context mContext) {
        super(lists, layoutId, mContext);
        this.mContext = mContext;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelect(boolean select) {
        isSelect = select;

    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public void convert(RecyclerViewHolder holder, VideoUrlBean.VideosBean.MainVideoBean videoBean, int location) {

        TextView videoTitle = holder.getView(R.id.video_title);
        RelativeLayout posterLayout = holder.getView(R.id.poster_layout);
        ImageView videoImg = holder.getView(R.id.poster_iv);
        TextView videoDuration = holder.getView(R.id.poster_tv);

        // Every path sets a colour, so a recycled row that was once highlighted returns to the
        // plain colour.
        if (isSelect) {
            if (selectedPosition == location) {
                videoTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
            } else {
                videoTitle.setTextColor(ContextCompat.getColor(mContext, R.color.six));
            }
        }else{
            videoTitle.setTextColor(ContextCompat.getColor(mContext, R.color.six));
        }



        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Using the shorter side keeps widths the same in either orientation. A 1080 by 1920
        // screen gives 1080 * 1.6 / 5 = 345.6, truncated to 345 px for the title.
        int minLength = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels);
        ViewGroup.LayoutParams params = videoTitle.getLayoutParams();
        double textWidthPX = minLength * 1.6 / 5;
        params.width = (int)textWidthPX;
        videoTitle.setLayoutParams(params);


        double layoutWidth = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels)*1.6/5;
        // The (int) cast binds to layoutWidth, so the height is 345 * 0.56 = 193.2, truncated to
        // 193, and the poster box is 345 by 193 px.
        double layoutHeight = (int) layoutWidth * 0.56;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)layoutWidth,(int)layoutHeight);
        posterLayout.setLayoutParams(layoutParams);

        // The shadow is applied on every bind, whether or not the item is null.
        videoDuration.setShadowLayer(1,1,2,ContextCompat.getColor(mContext,R.color.six));

        if(videoBean!=null) {
            if(videoBean.getTitle()!=null)  videoTitle.setText(videoBean.getTitle());

            if(videoBean.getImg()!=null){
                Glide.with(mContext)
                        .load(videoBean.getImg())
                        .placeholder(R.drawable.live_default_bg)
                        .error(R.drawable.live_default_bg)
                        .centerCrop()
                        .transform(new RoundedCornersTransform(mContext,6))
                        .into(videoImg);
            }

            // Both ends are needed. With either one missing, the label is not touched and keeps
            // any text from a recycled row. Otherwise it shows whatever
            // TimeRangeFormatter.formatRangeTimeOnly returns for the pair.
            if(videoBean.getStart_time()!=null && videoBean.getEnd_time()!=null){
                    String rangeTime = TimeRangeFormatter.formatRangeTimeOnly(videoBean.getStart_time(),videoBean.getEnd_time());
                       videoDuration.setText(rangeTime);

            }
        }

    }
}
