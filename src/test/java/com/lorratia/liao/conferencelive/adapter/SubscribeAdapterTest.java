/*
 * Checks SubscribeAdapter's booked-meeting rows without a RecyclerView. Each check creates a
 * holder under a bare FrameLayout, binds it by position and reads the bound TextViews. item builds
 * one list entry from a meeting's start, end and price, and rowTime reads the time line of a
 * single bound row.
 */
package com.lorratia.liao.conferencelive.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A booked meeting row: the end's date shows only when it is another day, and a row without a
 * price keeps none from the meeting it showed before.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeAdapterTest {

    private static UserLiveSubscribeBean.LiveSubscribeBean item(String start, String end, String price) {
        UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean meeting = new UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean();
        meeting.setStart_time(start);
        meeting.setEnd_time(end);
        meeting.setPrice(price);
        UserLiveSubscribeBean.LiveSubscribeBean item = new UserLiveSubscribeBean.LiveSubscribeBean();
        item.setMeeting(meeting);
        return item;
    }

    private String rowTime(String start, String end) {
        List<UserLiveSubscribeBean.LiveSubscribeBean> items = new ArrayList<>();
        // The price is null because only the time line is read here.
        items.add(item(start, end, null));
        SubscribeAdapter adapter = new SubscribeAdapter(RuntimeEnvironment.getApplication(), items);
        SubscribeAdapter.SubscribeViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.subscribe_time)).getText().toString();
    }

    @Test
    public void sameDayEndShowsTheTimeOnly() {
        assertEquals("2019/03/07 09:00 - 17:30", rowTime("2019-03-07 09:00:00", "2019-03-07 17:30:00"));
    }

    @Test
    public void laterDayEndKeepsItsDate() {
        // Only the end's month and day, 03/08, are added, not its year.
        assertEquals("2019/03/07 20:00 - 03/08 09:30", rowTime("2019-03-07 20:00:00", "2019-03-08 09:30:00"));
    }

    @Test
    public void aReusedRowWithoutAPriceKeepsNoOldPrice() {
        List<UserLiveSubscribeBean.LiveSubscribeBean> items = new ArrayList<>();
        items.add(item("2019-03-07 09:00:00", "2019-03-07 17:30:00", "99"));
        items.add(item("2019-03-08 09:00:00", "2019-03-08 17:30:00", null));
        SubscribeAdapter adapter = new SubscribeAdapter(RuntimeEnvironment.getApplication(), items);
        SubscribeAdapter.SubscribeViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // The state view is fetched once, so both bindings below write into the same view, as when
        // a list reuses a row for another item.
        TextView state = holder.itemView.findViewById(R.id.play_state);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("99元", state.getText().toString());
        // The second item has no price, so binding it must clear "99元" rather than leave it.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", state.getText().toString());
    }
}
