/*
 * Lists the meetings a user has subscribed to, one row each with poster, subject, time range and
 * price. onBindViewHolder splits each meeting's start_time and end_time at spaces, '-' and ':' to
 * build a short display. The start's month and day are kept in a field so the end can drop its
 * date when both fall on the same day. Parse errors are caught and leave that side of the range
 * empty.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;
import com.lorratia.liao.conferencelive.utils.MeetingPostImageView;
import com.lorratia.liao.conferencelive.utils.view.RoundedCornersTransform;

import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.SubscribeViewHolder> {

    private Context mContext;
    protected LayoutInflater inflater;
    /**
     * Must not be null, since getItemCount calls size on it. Each entry's getMeeting() is also
     * read without a null check.
     */
    private List<UserLiveSubscribeBean.LiveSubscribeBean> subscribes;
    /**
     * Written while the start is parsed and read while the end is parsed within the same bind, so
     * the two days can be compared.
     */
    private String startDateShort;
    private String endDateShort;

    public SubscribeAdapter(Context context, List<UserLiveSubscribeBean.LiveSubscribeBean> subscribes) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.subscribes = subscribes;
    }

    @Override
    public SubscribeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_mymeeting, parent, false);
        return new SubscribeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return subscribes.size();
    }

    @Override
    public void onBindViewHolder(SubscribeViewHolder holder, final int position) {
        // Glide loads the poster only for a non-empty url, with live_default_bg as placeholder and
        // error image and corners rounded with a radius of 6.
        if (!TextUtils.isEmpty(subscribes.get(position).getMeeting().getPoster_img())) {
            Glide.with(mContext)
                    .load(subscribes.get(position).getMeeting().getPoster_img())
                    .placeholder(R.drawable.live_default_bg)
                    .error(R.drawable.live_default_bg)
                    .centerCrop()
                    .transform(new RoundedCornersTransform(mContext, 6))
                    .into(holder.posterView);
        }
        if (!TextUtils.isEmpty(subscribes.get(position).getMeeting().getSubject())) {
            holder.titleView.setText(subscribes.get(position).getMeeting().getSubject());
        }

        // A null start_time leaves startTime empty.
        String startTime = "";
        if (subscribes.get(position).getMeeting().getStart_time() != null) {
            try {
                // For "2019-03-07 20:20:36", the date gives "2019/03/07" and the time appends "
                // 20:20", so startTime is "2019/03/07 20:20" and the seconds are dropped. A string
                // without a space serves as both date and time: "2019-03-07" yields "2019/03/07"
                // with no time, since its ':' split has only one part.
                String[] parts = subscribes.get(position).getMeeting().getStart_time().split(" ");
                if (parts.length >= 1) {
                    String front_date = parts[0]; // "2019-03-07"
                    String front_time = parts[parts.length - 1]; // "20:20:36"
                    // 使用'-'分割出各个部分
                    String[] dateParts = front_date.split("-");
                    String[] timeParts = front_time.split(":");
                    if (dateParts.length >= 2) {
                        String year = dateParts[0];
                        String month = dateParts[1];
                        String day = dateParts[2];
                        startTime = year + "/" + month + "/" + day;
                        startDateShort = month + "/" + day;
                    }
                    if (timeParts.length >= 2) {
                        String hour = timeParts[0];
                        String minute = timeParts[1];
                        startTime += " " + hour + ":" + minute;
                    }
                } else {
                    startTime = "";
                }
            } catch (Exception e) {
                // 解析失败则显示为空
                startTime = "";
            }
        }

        String endTime = "";
        if (subscribes.get(position).getMeeting().getEnd_time() != null) {
            try {
                String[] parts = subscribes.get(position).getMeeting().getEnd_time().split(" ");
                if (parts.length >= 1) {
                    String front_date = parts[0]; // "2019-03-07"
                    String front_time = parts[parts.length - 1]; // "20:20:36"
                    // 使用'-'分割出各个部分
                    String[] dateParts = front_date.split("-");
                    String[] timeParts = front_time.split(":");
                    // The date part becomes "MM/dd" and is kept in endDateShort. The time part
                    // replaces it when the end is on the start's day, and is appended to it otherwise.
                    if (dateParts.length >= 2) {
                        String month = dateParts[1];
                        String day = dateParts[2];
                        endTime = month + "/" + day;
                        endDateShort = endTime;
                    }
                    if (timeParts.length >= 2) {
                        String hour = timeParts[0];
                        String minute = timeParts[1];
                        // TextUtils.equals also counts two nulls as equal.
                        if (TextUtils.equals(startDateShort, endDateShort)) {
                            endTime = hour + ":" + minute;
                        } else {
                            endTime += " " + hour + ":" + minute;
                        }
                    }
                } else {
                    endTime = "";
                }
            } catch (Exception e) {
                // 解析失败则显示为空
                endTime = "";
            }
        }
        // With a start of "2019-03-07 20:20:36", an end of "2019-03-07 22:00:00" shows "2019/03/07
        // 20:20 - 22:00", and an end of "2019-03-08 09:30:00" shows "2019/03/07 20:20 - 03/08
        // 09:30". A missing or unparsable side leaves a blank next to " - ".
        holder.timeView.setText(startTime + " - " + endTime);
        if (!TextUtils.isEmpty(subscribes.get(position).getMeeting().getPrice())) {
            // A price of "0" shows 免费; any other value gets 元 appended, e.g. "99" gives "99元". A
            // null or empty price empties stateView, so a recycled row keeps no old text.
            if (subscribes.get(position).getMeeting().getPrice().equals("0")) {
                holder.stateView.setText("免费");
            } else {
                holder.stateView.setText(subscribes.get(position).getMeeting().getPrice() + "元");
            }
        } else {
            holder.stateView.setText("");
        }
    }

    public class SubscribeViewHolder extends RecyclerView.ViewHolder {
        private MeetingPostImageView posterView;
        private TextView titleView, timeView, stateView;

        /**
         * Views are found by id once, when the holder is made, and reused on each bind.
         */
        public SubscribeViewHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.subscribe_post);
            titleView = itemView.findViewById(R.id.subscribe_title);
            timeView = itemView.findViewById(R.id.subscribe_time);
            stateView = itemView.findViewById(R.id.play_state);
        }
    }

}
