/*
 * Binds each guest's avatar, name, company and job into a row, loading the avatar with Glide into
 * a circular image. Each field is applied only when non-null.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.LiveGuestBean;
import com.lorratia.liao.conferencelive.utils.CircleImage;

import java.util.List;

public class LiveGuestAdapter extends SimpleListAdapter<LiveGuestBean> {
    private Context mContext;

    public LiveGuestAdapter(List<LiveGuestBean> data, int defItemRes,Context context) {
        super(data, defItemRes,context);
        mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder holder, LiveGuestBean s, int position) {
        CircleImage guest_icon=holder.getView(R.id.guest_icon);
        TextView guest_name=holder.getView(R.id.guest_name);
        TextView guest_company=holder.getView(R.id.guest_company);
        TextView guest_job=holder.getView(R.id.guest_job);
        // The default icon shows while loading and on failure; a null avatar skips loading
        // entirely.
        if(s.getAvatar()!=null){
            Glide.with(mContext)
                    .load(s.getAvatar())
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into(guest_icon);
        }
        // A null name, company or job leaves that text view unchanged.
        if(s.getName()!=null){
            guest_name.setText(s.getName());
        }
        if(s.getCompany()!=null){
            guest_company.setText(s.getCompany());
        }
        if(s.getJob()!=null){
            guest_job.setText(s.getJob());
        }
    }
}
