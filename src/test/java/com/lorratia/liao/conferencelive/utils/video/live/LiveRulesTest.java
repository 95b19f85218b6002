/*
 * Checks the live room's rules by passing parsed beans straight to NewLiveVideo, LiveTuenFragment
 * and PictureListFragment instead of waiting for server replies. state and articles build those
 * beans from JSON with fastjson. Rooms come from LiveJobsTest.openLiveRoom or are added to its
 * rooms list, so tearDown shares its closeRooms. Some tests instead redirect requests to an
 * unanswered address or read OkHttpEngine's client to see requests finish.
 */
package com.lorratia.liao.conferencelive.utils.video.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.baselibrary.http.OkHttpEngine;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.bean.GetArticlesBeanNew;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.PictureListBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.fragment.LiveTuenFragment;
import com.lorratia.liao.conferencelive.fragment.PictureListFragment;

import java.time.Duration;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/**
 * Rules of the live room: the stream-state texts and times, and the part and paging arithmetic of
 * its lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        LiveJobsTest.closeRooms();
    }

    /**
     * Values are spliced into the JSON unescaped, so they must not contain quotes. view_number is
     * fixed at 7, and the stream address sits under pull_config.lsd.rtmp.
     */
    private static VideoUrlBean state(String status, String restart, String stream) {
        return JSON.parseObject("{\"play_status\":\"" + status + "\",\"restart_time\":\"" + restart
                + "\",\"view_number\":\"7\",\"pull_config\":{\"lsd\":{\"rtmp\":\"" + stream + "\"}}}", VideoUrlBean.class);
    }

    private static NewLiveVideo player() {
        // A bare Activity hosts the player, keeping room fragments and their requests out of these
        // checks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewLiveVideo video = new NewLiveVideo(activity);
        activity.setContentView(video);
        return video;
    }

    private static void assertRest(NewLiveVideo video, String top, String bottom) {
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_rest_layout).getVisibility());
        assertEquals(top, LiveJobsTest.text(video, R.id.video_rest_top_hint));
        assertEquals(bottom, LiveJobsTest.text(video, R.id.video_rest_bottom_hint));
    }

    @Test
    public void streamStatesShowTheirTextsAndRestartTimes() {
        NewLiveVideo video = player();
        // Each play_status selects fixed top and bottom hints; PLAY_OFF also shows the view_number
        // from the bean.
        video.showPlayUrl(state("PLAY_OFF", "", ""));
        assertRest(video, "直播正在准备中", "请稍等片刻哦...");
        assertEquals("7", LiveJobsTest.text(video, R.id.live_watch_number));
        // A pause shows the restart time as hour and minute only; the today-over state adds month
        // and day in front.
        video.showPlayUrl(state("PLAY_PAUSE", "2026-12-16 14:30:00", ""));
        assertRest(video, "直播已暂停", "14:30精彩继续");
        video.showPlayUrl(state("PLAY_PAUSE_TODAY_OVER", "2026-12-17 09:05:00", ""));
        assertRest(video, "今日已结束", "12/17 09:05精彩继续");
        video.showPlayUrl(state("PLAY_PAUSE_CLOSED_DOOR", "", ""));
        assertRest(video, "直播未开放", "本场为闭门会议");
        video.showPlayUrl(state("PLAY_END", "", ""));
        assertRest(video, "直播已结束", "视频正在火速剪辑中");
    }

    @Test
    public void unreachableStreamWhileNotOnAirShowsThePausePanel() {
        final NewLiveVideo video = player();
        // The stream address leads nowhere, so any attempt to play it fails.
        video.showPlayUrl(state("PLAY_PAUSE", "2026-12-16 14:30:00", "http://127.0.0.1:1/live"));
        // A restart (as after a network switch) reaches no stream: error 4003
        video.startDelayed();
        // startDelayed only schedules the start; a second of clock lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failure is reported later, so the test waits. Because the state is still a pause,
        // the error shows as a pause text on the rest panel.
        TestServer.waitFor(() -> "直播暂停中".equals(LiveJobsTest.text(video, R.id.video_rest_top_hint)));
        assertRest(video, "直播暂停中", "主播暂时离开，马上回来");
    }

    /**
     * Same lookup as LiveJobsTest.page, but returns the typed fragment so its methods can be
     * called.
     */
    private static <T extends Fragment> T fragment(LiveVideoActivity room, Class<T> type) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Arguments alternate content and show_at, so their count must be even. For example, "n2", t2,
     * "n1", t1 gives two articles in that order.
     */
    private static GetArticlesBeanNew articles(String action, String... contentAndShowAt) {
        StringBuilder json = new StringBuilder("{\"action\":\"" + action + "\",\"articles\":[");
        for (int i = 0; i < contentAndShowAt.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"content\":\"").append(contentAndShowAt[i])
                    .append("\",\"show_at\":\"").append(contentAndShowAt[i + 1]).append("\"}");
        }
        return JSON.parseObject(json.append("]}").toString(), GetArticlesBeanNew.class);
    }

    private static String row(RecyclerView list, int position) {
        // Scrolling first makes sure the holder for that position is laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return LiveJobsTest.text(list.findViewHolderForAdapterPosition(position).itemView, R.id.tv_content);
    }

    @Test
    public void newerArticlesGoFirstInOrderAndOlderAtTheEndOnce() {
        LiveVideoActivity room = LiveJobsTest.openLiveRoom().get();
        LiveTuenFragment tuen = fragment(room, LiveTuenFragment.class);
        final RecyclerView list = tuen.getView().findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5);
        String first = row(list, 1);
        // A pulldown reply puts its items before the existing ones in reply order, pushing the old
        // first item to row 3.
        tuen.showArticles(articles("pulldown", "n2", "2099-01-01 10:02:00", "n1", "2099-01-01 10:01:00"));
        assertEquals("n2", row(list, 1));
        assertEquals("n1", row(list, 2));
        assertEquals(first, row(list, 3));
        // A pullup appends older items at the end: five, plus two newer, plus two older makes
        // nine, with o2 last.
        tuen.showArticles(articles("pullup", "o1", "2000-01-01 10:01:00", "o2", "2000-01-01 10:00:00"));
        assertEquals(1 + 9, list.getAdapter().getItemCount());
        assertEquals("o2", row(list, 9));
        // A reply starting with the current first item is the first page again: not appended
        tuen.showArticles(articles("pullup", "n2", "2099-01-01 10:02:00"));
        assertEquals(1 + 9, list.getAdapter().getItemCount());
    }

    @Test
    public void photoRetryReloadsTheSelectedPart() {
        LiveVideoActivity room = LiveJobsTest.openLiveRoom().get();
        PictureListFragment photos = fragment(room, PictureListFragment.class);
        View page = photos.getView();
        final RecyclerView list = page.findViewById(R.id.picture_list_recycler_view);
        final TextView time = page.findViewById(R.id.time);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 1 && time.length() > 0);
        ((RecyclerView) page.findViewById(R.id.header)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 2);
        final String part1Time = time.getText().toString();
        // The network fails; the retry loads part 1 again, not the last part
        photos.hideProgress();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_net).getVisibility());
        // Clearing the time makes its refill proof that the retry's reply arrived.
        time.setText("");
        page.findViewById(R.id.no_net_button).performClick();
        TestServer.waitFor(() -> time.length() > 0);
        // The same time text as before shows the retry loaded part 1 and not the last part.
        assertEquals(part1Time, time.getText().toString());
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.no_net).getVisibility());
    }

    @Test
    public void videoDetailAnsweredAfterTheRoomClosesIsDropped() {
        LiveVideoActivity room = LiveJobsTest.openLiveRoom().get();
        final RecyclerView list = fragment(room, PictureListFragment.class).getView().findViewById(R.id.picture_list_recycler_view);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 1);
        // The stream stops: the photo page asks for the video detail, and the room is left before
        // the answer comes
        room.sendBroadcast(new Intent("PART_COUNT").putExtra("MEETING_ID", "201"));
        shadowOf(Looper.getMainLooper()).idle();
        // The room is destroyed before the detail reply can arrive.
        LiveJobsTest.closeRooms();
        // OkHttpEngine's static "client" is read by reflection. The test passes once its
        // dispatcher has no running calls and the late reply has not broken the run.
        final OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpEngine.class, "client");
        TestServer.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void articlePollsComeAMinuteApartAfterTheFirst() throws Exception {
        LiveVideoActivity room = LiveJobsTest.openLiveRoom().get();
        LiveTuenFragment tuen = fragment(room, LiveTuenFragment.class);
        final RecyclerView list = tuen.getView().findViewById(R.id.recyclerView);
        final View noNet = tuen.getView().findViewById(R.id.no_net);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5);
        // The first poll, 6 s after the first page, brings what is newer than the first item
        tuen.showArticles(articles("pulldown", "old", "2000-01-01 10:00:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 1 + 6);
        // Its reply leaves the next poll a minute away: none goes out (to a dead server) before
        System.setProperty("conferencelive.api", "http://127.0.0.1:1");
        try {
            // Fifty seconds of clock plus a second of real time stays under the minute, so the
            // panel must remain hidden.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end && noNet.getVisibility() != View.VISIBLE) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.GONE, noNet.getVisibility());
            // Ten more seconds passes the minute; the poll goes out, fails, and shows the panel.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            TestServer.waitFor(() -> noNet.getVisibility() == View.VISIBLE);
        } finally {
            // TestServer.get() runs in finally, whether or not the asserts pass.
            TestServer.get();
        }
    }

    @Test
    public void aMeetingWithoutPartCountTakesThePartsOfItsDetail() {
        Intent intent = LiveJobsTest.liveRoomIntent();
        LivesBean.LiveBean bean = (LivesBean.LiveBean) intent.getSerializableExtra("StartBean");
        // part_count is null rather than zero.
        bean.setPart_count(null);
        intent.putExtra("StartBean", bean);
        ActivityController<LiveVideoActivity> room = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup();
        LiveJobsTest.rooms.add(room);
        // The detail that a PART_COUNT broadcast reloads reaches a feed that has no part selector
        fragment(room.get(), LiveTuenFragment.class).showVideoDetail(JSON.parseObject("{\"parts\":[{},{}]}", VideoDetailBean.class));
        assertFalse(room.get().isFinishing());
    }

    @Test
    public void photosReplyWithoutAListKeepsThePhotosShown() {
        LiveVideoActivity room = LiveJobsTest.openLiveRoom().get();
        PictureListFragment photos = fragment(room, PictureListFragment.class);
        final RecyclerView list = photos.getView().findViewById(R.id.picture_list_recycler_view);
        final TextView time = photos.getView().findViewById(R.id.time);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 1 && time.length() > 0);
        time.setText("");
        // The reply has part times but no photo list. The list keeps its section while the time
        // text is filled again from the part.
        photos.showPictures(JSON.parseObject("{\"part\":{\"start_time\":\"2026-12-16 09:00:00\",\"end_time\":\"2026-12-16 12:00:00\"}}", PictureListBean.class));
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertTrue(time.length() > 0);
    }
}
