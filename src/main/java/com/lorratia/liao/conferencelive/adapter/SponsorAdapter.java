/*
 * Lists the sponsors of a meeting, one row each showing the sponsor's company name.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;

import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;

import java.util.List;

public class SponsorAdapter extends SimpleListAdapter<UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean.SponsorBean>{
    public SponsorAdapter(List<UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean.SponsorBean> lists, int layoutId, Context context) {
        super(lists, layoutId, context);
    }

    @Override
    public void convert(RecyclerViewHolder holder, UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean.SponsorBean sponsorBean, int i) {
        // Each item must be non-null, since getCompany is called without a check.
        holder.setText(R.id.live_meet_sponsor,sponsorBean.getCompany());
    }
}
