/*
 * Robolectric tests that drive the replay room end to end: each one builds MainActivity, taps the
 * ended meeting on the LIVE list, and starts VideoActivity with the intent that tap records. They
 * then work the player, the detail tab, and the articles, photos and documents pages. Waits poll
 * with TestServer.waitFor, or with waitRunning, which also moves the main looper's clock so the
 * player's and lists' delayed posts run. All tests share the stub server's state, so counts that
 * earlier tests change are matched loosely, and the documents test removes the library entry it
 * adds.
 */
package com.lorratia.liao.conferencelive.utils.video.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.bean.DucumentsBean_out;
import com.lorratia.liao.conferencelive.bean.GetRepalyArticalsBean;
import com.lorratia.liao.conferencelive.bean.PictureListBean;
import com.lorratia.liao.conferencelive.fragment.LiveDocumentFragment;
import com.lorratia.liao.conferencelive.fragment.ReplayPictureListFragment;
import com.lorratia.liao.conferencelive.fragment.ReplayTuenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.config.Config;
import cn.woblog.android.downloader.domain.DownloadInfo;
import com.alibaba.fastjson.JSON;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The replay room reached from the LIVE tab, against the in-process stub server (meeting 103).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayJobsTest {

    @Before
    public void setUp() {
        // Fetched before every test for its effect only; the returned server is not kept here.
        TestServer.get();
    }

    /** The LIVE list: head card (live 101), upcoming 102, then the ended 103, which opens the replay room. */
    static VideoActivity openReplay() {
        // setup() carries the activity through create, start and resume, so its LIVE list begins
        // loading at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.live_recycler_view);
        // At least three rows must exist before position 2 can be asked for; the load finishes off
        // the main thread.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // ended meeting's row is scrolled into view first.
        list.scrollToPosition(2);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Under Robolectric the click only records the started intent; getNextStartedActivity
        // takes it from the shadow so it can be checked and reused.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // The replay room is built from that same intent, so it receives whatever extras the LIVE
        // row put in.
        return Robolectric.buildActivity(VideoActivity.class, next).setup().get();
    }

    /** Like TestServer.waitFor, but lets the app's clock run a tenth of a second each round. */
    static void waitRunning(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time; the assert below fails the test once that passes with the
        // condition still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Advances the paused main looper by 100 ms per round, running any posts that come
            // due, such as player progress ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for background threads (network, decoding) to get on, since idleFor does
            // not wait for them.
            Thread.sleep(20);
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if root has
     * no such view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void replayPlaysPausesSeeksCompletesAndReplays() throws Exception {
        // Progress values below are milliseconds: the drag to 90000 lands the clock at 1:30.
        final VideoActivity activity = openReplay();
        final View player = activity.findViewById(R.id.video);
        final SeekBar bar = (SeekBar) activity.findViewById(R.id.progress);
        // the first main video (a 95 s file) plays
        waitRunning(() -> "01:35".equals(text(player, R.id.totalDuration)) && bar.getProgress() >= 2000);

        // First tap on the play-state icon pauses playback.
        activity.findViewById(R.id.video_play_state_img).performClick();
        int pausedAt = bar.getProgress();
        // Three seconds of looper time pass; an unchanged bar shows no progress ticks were posted
        // while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(pausedAt, bar.getProgress());
        // Second tap resumes, and progress must then advance at least two more seconds past the
        // pause point.
        activity.findViewById(R.id.video_play_state_img).performClick();
        waitRunning(() -> bar.getProgress() >= pausedAt + 2000);

        // drag the bar to 1:30
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called directly, in the start, change, stop order of a real drag, with
        // fromUser true.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 90000, true);
        drag.onStopTrackingTouch(bar);
        // Only the minutes and tens of seconds are checked, since playback may move on a few
        // seconds before the check.
        waitRunning(() -> text(player, R.id.currentPosition).startsWith("01:3"));

        // the end offers to play again
        waitRunning(() -> player.findViewById(R.id.video_error_layout).getVisibility() == View.VISIBLE);
        // From 1:30 in a 95 s file the end comes within about five seconds, and the end layout's
        // button carries the replay text.
        assertEquals("重新播放", text(player, R.id.video_error_button));
        // The tap goes to the whole layout, not only its button.
        player.findViewById(R.id.video_error_layout).performClick();
        // Progress back between 0 and 10 s shows playback restarted from the start rather than
        // resuming at the end.
        waitRunning(() -> player.findViewById(R.id.video_error_layout).getVisibility() == View.GONE
                && bar.getProgress() > 0 && bar.getProgress() < 10000);
    }

    @Test
    public void detailTabListsVideosSheetsAndPlaysTheChosenOne() throws Exception {
        final VideoActivity activity = openReplay();
        final View player = activity.findViewById(R.id.video);
        final RecyclerView focus = (RecyclerView) activity.findViewById(R.id.rv_video_select_show);
        final RecyclerView like = (RecyclerView) activity.findViewById(R.id.rv_video_select_guess);
        // Four focus videos in the adapter; the main list below must hold two.
        waitRunning(() -> focus.getAdapter() != null && focus.getAdapter().getItemCount() == 4);
        assertEquals("新能源汽车技术大会", text(activity.findViewById(R.id.root_layout), R.id.live_meet_name));
        assertTrue(text(activity.findViewById(R.id.root_layout), R.id.live_meet_time).contains("09:00"));
        // seeded 5321, plus the views counted by earlier tests
        assertTrue(text(activity.findViewById(R.id.root_layout), R.id.live_enrol_number).matches("53\\d\\d次播放"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_video_select_main)).getAdapter().getItemCount());
        // The expand control is expected hidden for the two-item main list and shown for the
        // four-item focus list.
        assertEquals(View.GONE, activity.findViewById(R.id.main_unfold).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.focus_unfold).getVisibility());

        // choosing the second focus video plays it
        focus.findViewHolderForAdapterPosition(1).itemView.performClick();
        // back_text in the player shows the title of the video now playing.
        assertEquals("精彩片段：电驱集成", text(player, R.id.back_text));

        // the expand sheet lists all four focus videos; choosing one plays it
        activity.findViewById(R.id.focus_unfold).performClick();
        // The expand sheet is a dialog; getLatestDialog returns the most recently shown one.
        Dialog sheet = ShadowDialog.getLatestDialog();
        final RecyclerView all = (RecyclerView) sheet.findViewById(R.id.video_detail_unfold_rv);
        // Row 3 is the fourth and last focus video; the wait lets the sheet's list lay it out.
        TestServer.waitFor(() -> all.findViewHolderForAdapterPosition(3) != null);
        all.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("精彩片段：充电圆桌", text(player, R.id.back_text));
        // Closed so the intro dialog opened later is the only sheet on screen.
        sheet.dismiss();

        // recommended: three rows and a footer, which shows the fourth
        assertEquals(4, like.getAdapter().getItemCount());
        TestServer.waitFor(() -> like.findViewHolderForAdapterPosition(3) != null);
        ((ViewGroup) like.findViewHolderForAdapterPosition(3).itemView).getChildAt(0).performClick();
        // Still 4 after the tap: the footer's place is taken by the fourth video, so 3 + 1 footer
        // becomes 4 rows and no footer.
        assertEquals(4, like.getAdapter().getItemCount());
        TestServer.waitFor(() -> like.findViewHolderForAdapterPosition(3) != null);
        // Position 3 is now a video row, and tapping it plays that video.
        like.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("换电模式成本分析", text(player, R.id.back_text));

        // the meeting-intro sheet
        activity.findViewById(R.id.intro).performClick();
        Dialog intro = ShadowDialog.getLatestDialog();
        // Dialog text is read through the decor view, as the sheet's views are not in the
        // activity's hierarchy.
        assertEquals("广东省深圳市南山区汽车博览中心报告厅", text(intro.getWindow().getDecorView(), R.id.live_meet_address));
        assertEquals("支持单位：示例电池公司", text(intro.getWindow().getDecorView(), R.id.supporter_company));
        intro.findViewById(R.id.dialog_back).performClick();

        // share opens the system share sheet
        activity.findViewById(R.id.share).performClick();
        // The chooser intent may be started after background work, so the test waits before taking
        // it.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareFromTheRoomAndThePlayerEndsItsThread() throws Exception {
        final VideoActivity activity = openReplay();
        // Both the room's share button and the player's share layout must each start a chooser.
        for (int id : new int[]{R.id.share, R.id.video_share_layout}) {
            // Each tap goes through TestServer.tapAndJoin before the started activity is looked
            // for.
            TestServer.tapAndJoin(activity.findViewById(id));
            TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the intent, so the second pass sees only the intent
            // from its own tap.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    /**
     * Selecting the pager item makes the ViewPager create that page; indexes used here are 1
     * articles, 2 photos, 4 documents.
     */
    static View page(VideoActivity activity, Class<? extends Fragment> type, int index) {
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.live_pager)).setCurrentItem(index);
        // Returns the view of the first fragment of the given type, and fails with the type's
        // simple name when none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** A finger drag upwards over the view (at the end of a list this asks for more). */
    static void swipeUp(View view) {
        // All three events share one down time, as a single gesture does.
        long t = SystemClock.uptimeMillis();
        // Down at y 200, a move to y 20 after 50 ms, and up there after 100 ms: a 180-pixel upward
        // drag at x 50.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 20, 0));
    }

    @Test
    public void replayArticlesByPartPageByPage() throws Exception {
        VideoActivity activity = openReplay();
        // Articles live on pager page 1.
        View tab = page(activity, ReplayTuenFragment.class, 1);
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerView);
        View goTop = tab.findViewById(R.id.go_top_iv);
        // part 1 holds 7 articles, 5 a page; the list has the part selector as its first row
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5);
        // At the top of the list the go-to-top button is hidden.
        assertEquals(View.GONE, goTop.getVisibility());

        // Position 5 is the last row, 1 part selector plus 5 articles, so the list reaches its
        // end.
        list.smoothScrollToPosition(5);
        waitRunning(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && goTop.getVisibility() == View.VISIBLE);
        // Loading page two adds the remaining 2 of part 1's 7 articles: 1 + 5 + 2 = 8 rows.
        swipeUp(tab.findViewById(R.id.out_refresh));
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 7);
        // A further swipe on the last page must add nothing, checked after a second of looper
        // time.
        swipeUp(tab.findViewById(R.id.out_refresh));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1 + 7, list.getAdapter().getItemCount());
        // The go-to-top tap scrolls back up, and the button hides again once the scroll settles.
        goTop.performClick();
        waitRunning(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && goTop.getVisibility() == View.GONE);

        // part 2 (3 articles), then part 1 again, which pages to its end again
        choosePart(list, 1);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 3);
        // Returning to part 1 starts again from its first page of 5, not from where its paging
        // stopped.
        choosePart(list, 0);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5);
        // A scroll far past the content puts the list at its end, so the swipe below asks for page
        // two again.
        list.scrollBy(0, 10000);
        swipeUp(tab.findViewById(R.id.out_refresh));
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 7);
    }

    /**
     * The part selector is a horizontal list inside the first row of the outer list.
     */
    static void choosePart(RecyclerView list, int position) {
        // Row 0 must be bound before its nested part list can be found.
        list.scrollToPosition(0);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        final RecyclerView parts = (RecyclerView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header);
        // The chosen part's row must be laid out inside the nested list before it can be clicked.
        TestServer.waitFor(() -> parts.findViewHolderForAdapterPosition(position) != null);
        parts.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void replayPhotosByPartAndRetryKeepsThePart() throws Exception {
        VideoActivity activity = openReplay();
        // Photos live on pager page 2.
        View tab = page(activity, ReplayPictureListFragment.class, 2);
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.picture_list_recycler_view);
        // Two rows are expected: the header at position 0 and the photos below it.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        final View header = list.findViewHolderForAdapterPosition(0).itemView;
        // The header's time text shows the selected part's times; the first part starts at 09:00.
        assertTrue(text(header, R.id.time).contains("09:00"));

        final RecyclerView parts = (RecyclerView) header.findViewById(R.id.header);
        TestServer.waitFor(() -> parts.findViewHolderForAdapterPosition(1) != null);
        // Choosing the second part changes the header time to 13:30 once its photos load.
        parts.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestServer.waitFor(() -> text(header, R.id.time).contains("13:30"));

        // the retry after a failed load asks for the part that is selected
        tab.findViewById(R.id.no_net_button).performClick();
        // A second of looper time lets the retry's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // After the reload the header still shows the second part's time, so the retry kept the
        // selected part.
        assertTrue(text(header, R.id.time).contains("13:30"));
    }

    /** Taps a document row's button; taps closer than half a second apart are dropped by the row. */
    static void tapDocument(RecyclerView list, String name) throws Exception {
        // Both the real clock and the looper clock move past the half second, so the row's guard
        // lets this tap through whichever clock it reads.
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
        // Only attached children are scanned, so the row must be on screen; titles must match
        // exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.tv_document_title))) {
                row.findViewById(R.id.icon_text_progressbar).performClick();
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void documentsDownloadPauseResumeOpenAndDownloadAgain() throws Exception {
        // The returned access token is used below to read and clean the user's library directly.
        String token = TestServer.logIn(RuntimeEnvironment.getApplication());
        // Downloads write to external storage, so the permission is granted before the first tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final VideoActivity activity = openReplay();
        View tab = page(activity, LiveDocumentFragment.class, 4);
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerView);
        // Three documents in the adapter, all three laid out as children so tapDocument can find
        // them.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        final String url = TestServer.get().getBaseUrl() + "/files/docs/battery-report.doc";
        final DownloadInfo[] task = new DownloadInfo[1];
        // The download manager is queried by url.hashCode(); -1 means no task exists yet, and the
        // found task is kept in task[0] for the path read later.
        Callable<Integer> status = () -> {
            task[0] = DownloadService.getDownloadManager(activity, new Config()).getDownloadById(url.hashCode());
            return task[0] == null ? -1 : task[0].getStatus();
        };

        // on a stalled connection the tap starts the download and the next one pauses it
        final ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ProxySelector direct = ProxySelector.getDefault();
        // Only requests for /files/docs/ go through the stalled socket as an HTTP proxy; every
        // other request, including the API, goes direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPath().startsWith("/files/docs/")
                        ? new Proxy(Proxy.Type.HTTP, stalled.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            // Failures are ignored, so a failed proxy connection is not reported back to the
            // selector.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            tapDocument(list, "固态电池报告.doc");
            // With no bytes arriving, the first tap can only have queued or begun preparing the
            // download.
            assertTrue(status.call() == DownloadInfo.STATUS_WAIT || status.call() == DownloadInfo.STATUS_PREPARE_DOWNLOAD);
            tapDocument(list, "固态电池报告.doc");
            assertEquals(DownloadInfo.STATUS_PAUSED, (int) status.call());
        } finally {
            // Restored in finally so later requests and tests connect directly even if an
            // assertion above failed.
            ProxySelector.setDefault(direct);
            stalled.close();
        }

        // the next tap resumes it to the end; the server puts it into the user's library
        tapDocument(list, "固态电池报告.doc");
        TestServer.waitFor(() -> status.call() == DownloadInfo.STATUS_COMPLETED && ShadowToast.getLatestToast() != null
                && "下载完成".equals(text(ShadowToast.getLatestToast().getView(), R.id.toast_text)));
        // task[0] holds the info found by the last status call in the wait above.
        File file = new File(task[0].getPath());
        // The stub serves this file as 159 bytes.
        assertEquals(159, file.length());
        // The library is read straight from the stub server with the token, bypassing the app.
        String library = new OkHttpClient().newCall(new Request.Builder()
                .url(TestServer.get().getBaseUrl() + "/v1/user/live/documents?access-token=" + token).build())
                .execute().body().string();
        assertTrue(library.contains("固态电池报告.doc"));

        // a finished document opens in a viewer
        tapDocument(list, "固态电池报告.doc");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/msword", open.getType());

        // a file removed from the device is offered again and downloaded anew
        assertTrue(file.delete());
        tapDocument(list, "固态电池报告.doc");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("文件不存在或已丢失，是否重新下载？", text(ask.getWindow().getDecorView(), R.id.dialog_content));
        // Confirming downloads the file anew to the same path, again 159 bytes.
        ask.findViewById(R.id.dialog_ok).performClick();
        TestServer.waitFor(() -> status.call() == DownloadInfo.STATUS_COMPLETED && file.length() == 159);

        // leave the demo user's library as seeded for other tests (the newest entry comes first)
        String entry = JSON.parseObject(library).getJSONObject("data").getJSONArray("documents").getJSONObject(0).getString("id");
        // The ids field is a JSON string holding an array; close() releases the response without
        // reading it.
        new OkHttpClient().newCall(new Request.Builder()
                .url(TestServer.get().getBaseUrl() + "/v1/user/live/document/remove?access-token=" + token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"ids\":\"[" + entry + "]\"}")).build())
                .execute().close();
    }

    /**
     * Unlike page, leaves the pager as it is and returns the fragment itself, typed.
     */
    static <F extends Fragment> F fragment(VideoActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void repliesWithoutArticlesOrWithOtherPhotosShowAsTheyAre() throws Exception {
        VideoActivity activity = openReplay();
        final RecyclerView articles = (RecyclerView) page(activity, ReplayTuenFragment.class, 1).findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> articles.getAdapter().getItemCount() == 1 + 5);
        // a reply without an article list adds the no-data row, as an empty one does
        fragment(activity, ReplayTuenFragment.class).showReplayArticles(JSON.parseObject("{\"page\":1,\"pageCount\":1,"
                + "\"part\":{\"start_time\":\"2026-12-10 09:00:00\",\"end_time\":\"2026-12-10 12:00:00\"}}", GetRepalyArticalsBean.class));
        // 1 selector row + 1 no-data row + the 5 articles already shown = 7.
        assertEquals(1 + 1 + 5, articles.getAdapter().getItemCount());

        // photos that replace the shown ones are drawn anew
        final RecyclerView photos = (RecyclerView) page(activity, ReplayPictureListFragment.class, 2).findViewById(R.id.picture_list_recycler_view);
        TestServer.waitFor(() -> photos.getAdapter().getItemCount() == 2 && photos.findViewHolderForAdapterPosition(1) != null);
        // Row 1 holds the photo grid of the first time frame.
        final RecyclerView grid = (RecyclerView) photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picture_list);
        assertTrue(grid.getAdapter().getItemCount() > 1);
        // One time frame with no images replaces what is shown, and the grid is redrawn with a
        // single entry.
        fragment(activity, ReplayPictureListFragment.class).showPictures(JSON.parseObject("{\"photos\":[{\"time_frame_string\":\"09:30\",\"images\":[]}],"
                + "\"part\":{\"start_time\":\"2026-12-10 09:00:00\",\"end_time\":\"2026-12-10 12:00:00\"}}", PictureListBean.class));
        TestServer.waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null && ((RecyclerView) photos.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.picture_list)).getAdapter().getItemCount() == 1);
        // and a reply without a photo list leaves the no-data row in their place
        fragment(activity, ReplayPictureListFragment.class).showPictures(JSON.parseObject(
                "{\"part\":{\"start_time\":\"2026-12-10 09:00:00\",\"end_time\":\"2026-12-10 12:00:00\"}}", PictureListBean.class));
        // The row at position 1 no longer holds a picture grid, and the adapter still counts 2
        // rows.
        TestServer.waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null
                && photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picture_list) == null);
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    @Test
    public void aDocumentWithoutATypeOpensInAnyViewerOrSaysThereIsNone() throws Exception {
        TestServer.logIn(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final VideoActivity activity = openReplay();
        View tab = page(activity, LiveDocumentFragment.class, 4);
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // a second page brings a document that names no type
        final String url = TestServer.get().getBaseUrl() + "/files/docs/summit-agenda.pdf";
        // Page 2 of 2 appends a fourth document whose JSON has no type field.
        fragment(activity, LiveDocumentFragment.class).showDocuments(JSON.parseObject("{\"page\":2,\"pageCount\":2,\"documents\":[{"
                + "\"name\":\"议程.pdf\",\"url\":\"" + url + "\",\"meeting_id\":\"203\",\"md5\":\"notype\"}]}", DucumentsBean_out.class));
        // tapDocument searches only attached children, so the new row is scrolled into view first.
        list.scrollToPosition(3);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        tapDocument(list, "议程.pdf");
        TestServer.waitFor(() -> {
            DownloadInfo task = DownloadService.getDownloadManager(activity, new Config()).getDownloadById(url.hashCode());
            return task != null && task.getStatus() == DownloadInfo.STATUS_COMPLETED;
        });

        // With the download complete, the tap opens it in a viewer.
        tapDocument(list, "议程.pdf");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("*/*", open.getType());
        assertTrue(open.getData().getPath().endsWith("议程.pdf"));

        // with no app on the device to view it, a toast says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapDocument(list, "议程.pdf");
        assertEquals("没有可以打开此文件的应用", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
    }
}
