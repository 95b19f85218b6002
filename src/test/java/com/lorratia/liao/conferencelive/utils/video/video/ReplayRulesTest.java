/*
 * Robolectric tests of the replay screens' rules checked in isolation: time formatting, play-count
 * text, appending document pages and empty video groups. Fragments are hosted on a bare
 * FragmentActivity through host, then fed beans built by hand or parsed from JSON through their
 * public show methods, and the visible result is read back.
 */
package com.lorratia.liao.conferencelive.utils.video.video;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.bean.DucumentsBean_out;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.fragment.LiveDocumentFragment;
import com.lorratia.liao.conferencelive.fragment.VideoDetailFragment;
import com.lorratia.liao.conferencelive.utils.video.DurationFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplayRulesTest {

    /**
     * commitNow attaches the fragment synchronously, so its view exists as soon as this returns.
     */
    static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void playerTimesShowHoursOnlyWhenThereAreAny() {
        // Sub-second remainders are dropped: 999 ms shows as 00:00.
        assertEquals("00:00", DurationFormatter.formatDuration(999));
        assertEquals("00:09", DurationFormatter.formatDuration(9000));
        assertEquals("01:05", DurationFormatter.formatDuration(65000));
        assertEquals("59:59", DurationFormatter.formatDuration(3599000));
        // 3725000 ms is 1 h 2 min 5 s, so an hour field appears only from here on.
        assertEquals("01:02:05", DurationFormatter.formatDuration(3725000));
        assertEquals("10:00:00", DurationFormatter.formatDuration(36000000));
    }

    @Test
    public void playCountShowsAboveAThousandAndShortensFromTenThousand() {
        TestServer.get();
        VideoDetailFragment detail = host(new VideoDetailFragment());
        TextView count = (TextView) detail.getView().findViewById(R.id.live_enrol_number);
        VideoDetailBean bean = new VideoDetailBean();
        bean.setLive_view_number(1000);
        detail.showVideoDetail(bean);
        // 1000 plays is not enough to show the count at all.
        assertEquals(View.GONE, count.getVisibility());
        bean.setLive_view_number(5321);
        detail.showVideoDetail(bean);
        assertEquals("5321次播放", count.getText().toString());
        bean.setLive_view_number(28000);
        detail.showVideoDetail(bean);
        // From ten thousand the count is given in units of 万 with two decimals: 28000 / 10000 =
        // 2.80.
        assertEquals("2.80万次播放", count.getText().toString());
    }

    /**
     * Builds one page of count documents numbered first to first + count - 1, each a typed pdf.
     */
    static DucumentsBean_out documents(int page, int pageCount, int first, int count) {
        StringBuilder docs = new StringBuilder();
        for (int i = first; i < first + count; i++) {
            docs.append(i == first ? "" : ",").append("{\"id\":\"").append(i).append("\",\"name\":\"d").append(i)
                    .append(".pdf\",\"type\":\"pdf\",\"url\":\"http://127.0.0.1:9/d").append(i).append(".pdf\"}");
        }
        return JSON.parseObject("{\"page\":" + page + ",\"pageCount\":" + pageCount + ",\"documents\":[" + docs + "]}",
                DucumentsBean_out.class);
    }

    @Test
    public void documentPagesAppendAfterTheFirstAndARepeatedFirstPageAddsNothing() {
        TestServer.get();
        LiveDocumentFragment fragment = new LiveDocumentFragment();
        Bundle args = new Bundle();
        // The meeting id the fragment loads its first page for.
        args.putString("id", "203");
        fragment.setArguments(args);
        host(fragment);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        // the meeting's own first page: 3 documents
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Page 2 appends its 10 documents after the server's 3, giving 13.
        fragment.showDocuments(documents(2, 3, 10, 10));
        assertEquals(13, list.getAdapter().getItemCount());
        // A first page arriving again adds nothing and leaves 13.
        fragment.showDocuments(documents(1, 3, 20, 10));
        assertEquals(13, list.getAdapter().getItemCount());
        // The last page of 3 appends 2 more: 15.
        fragment.showDocuments(documents(3, 3, 30, 2));
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void videosWithoutAGroupLeaveTheListsEmpty() {
        TestServer.get();
        VideoDetailFragment detail = host(new VideoDetailFragment());
        // A reply with an empty articles list, which has no group, must leave both lists empty.
        detail.showVideoUrl(JSON.parseObject("{\"articles\":[]}", VideoUrlBean.class));
        assertEquals(0, ((RecyclerView) detail.getView().findViewById(R.id.rv_video_select_main)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) detail.getView().findViewById(R.id.rv_video_select_show)).getAdapter().getItemCount());
    }
}
