/*
 * Binds one focus video per row: its title, its poster image and its duration, with sizes worked
 * out from the screen. Callers choose a highlighted row through setSelect and setSelectedPosition.
 * convert then colours that row's title with the theme colour and every other title with the plain
 * colour. Changing either field does not redraw rows by itself, so the caller has to refresh the
 * list afterwards.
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
import com.lorratia.liao.conferencelive.utils.view.RoundedCornersTransform;

import java.util.List;

public class FocusVideoAdapter2 extends SimpleListAdapter<VideoUrlBean.VideosBean.FocusVideoBean> {
    private Context mContext;
    /**
     * Row to highlight, read only while isSelect is true; defaults to the first row.
     */
    private int selectedPosition = 0;
    /**
     * Turns highlighting on; while it is false every title uses the plain colour.
     */
    private boolean isSelect = false;

    public FocusVideoAdapter2(List<VideoUrlBean.VideosBean.FocusVideoBean> lists, int layoutId, Context mContext) {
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
    public void convert(RecyclerViewHolder holder, VideoUrlBean.VideosBean.FocusVideoBean focusVideo, int location) {

        TextView titleTextView = holder.getView(R.id.video_title);
        ImageView posterImageView = holder.getView(R.id.poster_iv);
        TextView posterDuration = holder.getView(R.id.poster_tv);
        RelativeLayout posterLayout = holder.getView(R.id.poster_layout);

        // Both branches set a colour, so a recycled row that was highlighted is reset to the plain
        // colour.
        if (isSelect) {
            if (selectedPosition == location) {
                titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
            } else {
                titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.six));
            }
        }else{
            titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.six));
        }

        posterDuration.setShadowLayer(1,1,2,ContextCompat.getColor(mContext,R.color.six));

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Sizes use the shorter screen side so they match in portrait and landscape. On a 1080 by
        // 1920 screen, 1080 * 1.6 / 5 = 345.6, so the title is 345 px wide.
        int minLength = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels);
        ViewGroup.LayoutParams params = titleTextView.getLayoutParams();
        double textWidthPX = minLength * 1.6 / 5;
        params.width = (int)textWidthPX;
        titleTextView.setLayoutParams(params);


        double layoutWidth = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels)*1.6/5;
        // The cast applies to layoutWidth before the multiply. 345.6 becomes 345, and 345 * 0.56 =
        // 193.2, which gives a poster box of 345 by 193 px.
        double layoutHeight = (int) layoutWidth * 0.56;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)layoutWidth,(int)layoutHeight);
        posterLayout.setLayoutParams(layoutParams);

        // Each field is set only when present; a missing field leaves whatever the recycled row
        // last showed.
        if(focusVideo!=null) {
            if(focusVideo.getImg()!=null) {
                // Glide shows the default background while loading or on failure, crops the image
                // to fill the view, then applies RoundedCornersTransform with 6.
                Glide.with(mContext)
                        .load(focusVideo.getImg())
                        .placeholder(R.drawable.live_default_bg)
                        .error(R.drawable.live_default_bg)
                        .centerCrop()
                        .transform(new RoundedCornersTransform(mContext,6))
                        .into(posterImageView);
            }
            if (focusVideo.getDuration()!=null){
                posterDuration.setText(focusVideo.getDuration());
            }

            if (focusVideo.getTitle()!=null){
                titleTextView.setText(focusVideo.getTitle());
            }
        }
    }
}
