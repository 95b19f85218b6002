/*
 * Shows the avatar of each enrolled person, loaded by Glide into a circular image; only the avatar
 * field is bound.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.LiveGuestBean;
import com.lorratia.liao.conferencelive.utils.CircleImage;

import java.util.List;

public class LiveMeetEnrolAdapter extends SimpleListAdapter<LiveGuestBean> {
    private Context mContext;

    public LiveMeetEnrolAdapter(List<LiveGuestBean> data, int defItemRes,Context context) {
        super(data, defItemRes,context);
        mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder holder, LiveGuestBean s, int position) {
        CircleImage live_meet_enrol_icon=holder.getView(R.id.live_meet_enrol_icon);
        // The default icon shows while loading and on error; a null avatar leaves the image as it
        // is.
        if(s.getAvatar()!=null){
            Glide.with(mContext)
                    .load(s.getAvatar())
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into(live_meet_enrol_icon);
        }

    }
}
