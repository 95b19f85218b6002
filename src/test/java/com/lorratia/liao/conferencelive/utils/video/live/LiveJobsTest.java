/*
 * Drives the live room end to end under Robolectric against TestServer. Each room comes from
 * clicking the LIVE tab's head button in a fresh MainActivity and building LiveVideoActivity from
 * the intent that click queued. Tests then read the player view and the room's fragments.
 * Main-looper tasks and delayed posts run only when a test idles the looper, so helpers advance
 * the clock (waitMoving), feed touches (drag) or broadcast network changes (mobileData). Every
 * room built is added to the static rooms list so tearDown can destroy it. Tests vary the meeting
 * by editing the "StartBean" extra before building.
 */
package com.lorratia.liao.conferencelive.utils.video.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.activity.PhotoActivity;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.fragment.LiveGuestFragment;
import com.lorratia.liao.conferencelive.fragment.LiveParticularsFragment;
import com.lorratia.liao.conferencelive.fragment.LiveTuenFragment;
import com.lorratia.liao.conferencelive.fragment.PictureListFragment;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The live room's jobs (J19-J22), each from the LIVE tab against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    @Before
    public void setUp() {
        // Obtains the shared TestServer before any activity is built and starts issuing requests.
        TestServer.get();
    }

    /** Runs the main looper with the clock moving on, until the condition holds. */
    static void waitMoving(final Callable<Boolean> condition) {
        // Every check first moves the main looper's clock on by 200 ms. Timed posts and animations
        // therefore keep completing between checks instead of staying queued.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /** Rooms opened by a test; closed after it, so that no player answers into the next test. */
    static final List<ActivityController<LiveVideoActivity>> rooms = new ArrayList<>();

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no room from one test keeps answering in the
        // next.
        closeRooms();
    }

    static void closeRooms() {
        for (ActivityController<LiveVideoActivity> room : rooms) {
            // The controllers come from setup(), which leaves them resumed. They are therefore
            // closed backwards through pause, stop and destroy.
            room.pause().stop().destroy();
        }
        // Clearing the list keeps a later tearDown from closing the same controllers again.
        rooms.clear();
    }

    /** The LIVE tab's head card of the meeting on air opens the room. */
    static ActivityController<LiveVideoActivity> openLiveRoom() {
        // setup() runs the activity through create, start and resume with the captured intent, so
        // the room's fragments exist on return.
        ActivityController<LiveVideoActivity> room = Robolectric.buildActivity(LiveVideoActivity.class, liveRoomIntent()).setup();
        rooms.add(room);
        return room;
    }

    static Intent liveRoomIntent() {
        // A fresh MainActivity is built on each call. Its head button appears only after the LIVE
        // tab's list has loaded, hence the wait before the click.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> main.findViewById(R.id.watch_head_button) != null);
        main.findViewById(R.id.watch_head_button).performClick();
        // getNextStartedActivity removes and returns the queued intent without launching anything.
        // Other tests read and edit its "StartBean" extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View root, int id) {
        // The view is cast unchecked, so id must name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void liveRoomPlaysTheStream() {
        ActivityController<LiveVideoActivity> controller = openLiveRoom();
        final LiveVideoActivity room = controller.get();
        final NewLiveVideo video = room.findViewById(R.id.live_video);
        // Playback is taken as started once the loading animation is gone and neither the rest
        // panel nor the error panel shows.
        waitMoving(() -> video.findViewById(R.id.login_anim).getVisibility() == View.GONE);
        assertEquals("智能制造产业峰会", text(video, R.id.back_text));
        assertEquals(View.GONE, video.findViewById(R.id.video_rest_layout).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.video_error_layout).getVisibility());
        // The view statistic counts this viewer; the 30 s poll brings the new count.
        final int watching = Integer.parseInt(text(video, R.id.live_watch_number));
        // A single 30 s step moves the clock past the poll's delay. waitMoving then lets the reply
        // arrive, and the count must rise by exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitMoving(() -> Integer.parseInt(text(video, R.id.live_watch_number)) == watching + 1);

        // Full screen and back
        video.findViewById(R.id.video_fill_layout).performClick();
        // The click only requests landscape. The layout swap happens on the configuration change,
        // which the test must deliver itself with configurationChange.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        Configuration land = new Configuration(room.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertEquals(View.VISIBLE, video.findViewById(R.id.live_fill_layout).getVisibility());
        // Back in landscape returns to portrait instead of closing; the final back press, made in
        // portrait, is the one that finishes.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(port);
        assertEquals(View.VISIBLE, video.findViewById(R.id.live_fit_layout).getVisibility());
        assertFalse(room.isFinishing());

        // Share
        room.findViewById(R.id.share).performClick();
        // A one-element array lets the lambda keep the intent it finds, because captured locals
        // must be effectively final.
        final Intent[] started = new Intent[1];
        // The chooser is not started within the click, so the test polls for it.
        TestServer.waitFor(() -> (started[0] = shadowOf(room).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's text must end with
        // the meeting's live path.
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/live/201"));

        // In portrait, back finishes the room.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());
    }

    /**
     * Native graphics makes the poster's bytes go through a real decode, so a text file genuinely
     * yields no image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareEndsItsThreadAndAPosterThatIsNoImageStillShares() throws Exception {
        // The poster's address serves a text file, which decodes to no image.
        Intent intent = liveRoomIntent();
        LivesBean.LiveBean bean = (LivesBean.LiveBean) intent.getSerializableExtra("StartBean");
        // The poster now points at a text file on the test server.
        bean.setPoster_img(TestServer.get().getBaseUrl() + "/files/docs/handbook.txt");
        // The edited bean is put back under the same key before the room is built from this
        // intent.
        intent.putExtra("StartBean", bean);
        ActivityController<LiveVideoActivity> controller = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup();
        rooms.add(controller);
        final LiveVideoActivity room = controller.get();
        // Both share buttons, on the page and on the player, must reach the chooser even without a
        // poster image.
        for (int id : new int[]{R.id.share, R.id.video_share_layout}) {
            TestServer.tapAndJoin(room.findViewById(id));
            // peekNextStartedActivity leaves the intent queued, so the next line takes it and the
            // second pass sees only its own chooser.
            TestServer.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(room).getNextStartedActivity().getAction());
        }
    }

    /** Sets the mobile network's state (Wi-Fi stays off) and broadcasts the change. */
    static void mobileData(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, network type, subtype 0, availability true and state, both
        // following connected.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Both types are set, with Wi-Fi always disconnected, so whichever type the room checks,
        // the mobile network alone decides.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // A null active network reads as no connection at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? mobile : null);
        // Receivers run only when the main looper idles, which is why the idle follows the
        // broadcast.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mobileDataAsksBeforeGoingOn() {
        final LiveVideoActivity room = openLiveRoom().get();
        final NewLiveVideo video = room.findViewById(R.id.live_video);
        waitMoving(() -> video.findViewById(R.id.login_anim).getVisibility() == View.GONE);
        // This first call only sets the starting network to mobile; the prompt is awaited after
        // the drop and return below.
        mobileData(room, true);
        // The connection drops and comes back on mobile data: the reloaded stream asks first.
        mobileData(room, false);
        mobileData(room, true);
        // The latest dialog is checked for type as well as showing, so an unrelated dialog cannot
        // satisfy the wait.
        waitMoving(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog && ShadowDialog.getLatestDialog().isShowing());
        TwoButtonDialog prompt = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("你正在使用4G观看视频，是否继续播放?", prompt.getContentView().getText().toString());
        // Accepting dismisses the prompt and playback goes on with the room still open.
        prompt.getOkView().performClick();
        assertFalse(prompt.isShowing());
        assertEquals(View.GONE, video.findViewById(R.id.login_anim).getVisibility());
        assertFalse(room.isFinishing());
    }

    /**
     * Returns the view of the first fragment of the given type in the room's fragment manager. If
     * none is found, it fails with the type's simple name.
     */
    static <T extends Fragment> View page(LiveVideoActivity room, Class<T> type) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** A finger drag on the view from y0 to y1. */
    static void drag(View view, float y0, float y1) {
        // All four events share down time t and come 10 ms apart at x = 50. For drag(300, 50) the
        // moves land at 275 and then 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y1, 0));
        // Idling lets the refresh layout's posted reactions to the gesture run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String firstArticle(RecyclerView list) {
        // Adapter position 0 is a header row, so the first article is at 1. Its holder must be
        // laid out, or the lookup returns null.
        return text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_content);
    }

    @Test
    public void pictureAndTextByPart() {
        final LiveVideoActivity room = openLiveRoom().get();
        final View tuen = page(room, LiveTuenFragment.class);
        final RecyclerView list = tuen.findViewById(R.id.recyclerView);
        // The last part is selected and its newest page shown, newest first, under the part's times.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5);
        assertEquals("分论坛即将开始，请移步 B 厅。", firstArticle(list));
        final TextView time = tuen.findViewById(R.id.time);
        final String part2Time = time.getText().toString();
        // Part 2's time text is kept so the switch to part 1 shows as a change in that text.
        assertFalse(part2Time.isEmpty());

        // Older items at the end
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        // An upward drag at the bottom loads the older page, taking the list from five articles to
        // seven.
        drag(tuen.findViewById(R.id.out_refresh), 300, 50);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 7);
        // Newer items on pull: there are none, the list stays and the pull ends.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(tuen.findViewById(R.id.out_refresh), 50, 400);
        // The pull has ended once the list's translation returns to 0. The count stays at seven
        // because nothing newer exists.
        waitMoving(() -> tuen.findViewById(R.id.out_refresh).findViewById(R.id.recyclerView).getTranslationY() == 0);
        assertEquals(1 + 7, list.getAdapter().getItemCount());

        // Part 1
        RecyclerView parts = tuen.findViewById(R.id.header);
        // The first chip selects part 1. The wait also needs the time text to change, so the count
        // check cannot be met by a stale page.
        parts.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5 && !time.getText().toString().equals(part2Time));
        assertEquals("上午议程结束，茶歇。", firstArticle(list));

        // Go to the top
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        // After the scroll, row 0 has no holder, so its return proves the go-top button scrolled
        // the list back.
        assertNull(list.findViewHolderForAdapterPosition(0));
        tuen.findViewById(R.id.go_top_iv).performClick();
        waitMoving(() -> list.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void photosByPartAndTheViewer() {
        final LiveVideoActivity room = openLiveRoom().get();
        final View photos = page(room, PictureListFragment.class);
        final RecyclerView list = photos.findViewById(R.id.picture_list_recycler_view);
        final TextView time = photos.findViewById(R.id.time);
        // The last part: one section; then part 1: two sections
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 1 && time.length() > 0);
        ((RecyclerView) photos.findViewById(R.id.header)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 1's holder must exist as well, since its section is read below.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 + 2 && list.findViewHolderForAdapterPosition(1) != null);
        // While live the part reloads every 6 s
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestServer.waitFor(() -> time.length() > 0);

        View section = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("开幕式", text(section, R.id.send_picture_time));
        RecyclerView grid = section.findViewById(R.id.picture_list);
        // Grid position 1 + 1 is the photo at index 1, as the position extra confirms, so the
        // grid's own position 0 is not a photo.
        grid.findViewHolderForAdapterPosition(1 + 1).itemView.performClick();
        Intent open = shadowOf(room).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));

        // The viewer swipes between the section's photos and saves one on a long press
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // The viewer opens on the index passed as "position".
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View photo = null;
        // Pager children are not kept in item order, so the shown page is the child whose left
        // edge equals the scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                photo = pager.getChildAt(i);
            }
        }
        // Nothing checks whether a page was found; a null here fails the test on the long click.
        photo.performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.savePhoto).performClick();
        // The saved copy keeps the served photo's name in a myPicture folder under external
        // storage.
        final File saved = new File(Environment.getExternalStorageDirectory(), "myPicture/poster-blue.png");
        // The file is written on the download thread and announced afterwards on the main one
        TestServer.waitFor(() -> saved.isFile() && shadowOf(viewer).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void detailsAndGuests() {
        final LiveVideoActivity room = openLiveRoom().get();
        View details = page(room, LiveParticularsFragment.class);
        assertEquals("智能制造产业峰会", text(details, R.id.live_meet_name));
        assertEquals("直播观看：公开", text(details, R.id.live_meet_state));
        assertEquals("主办单位：示例产业联盟 | 示例制造研究院", text(details, R.id.sponsor_company));
        assertEquals("支持单位：示例工业软件公司", text(details, R.id.supporter_company));
        assertEquals("承办单位：示例会展服务公司", text(details, R.id.undertaker_company));
        // Only the shape of the time is checked, not its value.
        assertTrue(text(details, R.id.live_meet_time).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        WebView dial = details.findViewById(R.id.live_meet_dial);
        // The dial-in text is loaded into the WebView as HTML data; the shadow keeps the last such
        // load.
        assertTrue(shadowOf(dial).getLastLoadDataWithBaseURL().data.contains("会议号：201 201"));
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.live_recycler_guest)).getAdapter().getItemCount());
        // The address opens a map app
        details.findViewById(R.id.live_meet_address).performClick();
        Intent map = shadowOf(room).getNextStartedActivity();
        // The address opens a map URI whose address query parameter carries the venue.
        assertEquals("baidumap", map.getData().getScheme());
        assertEquals("国际会议中心 A 厅", map.getData().getQueryParameter("address"));

        View guests = page(room, LiveGuestFragment.class);
        RecyclerView list = guests.findViewById(R.id.guest_recycler_layout);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("张明", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.guest_name));
        // With three guests, the no-data placeholder stays hidden.
        assertEquals(View.GONE, guests.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void meetingWithoutGuestsShowsNoData() {
        Intent intent = liveRoomIntent();
        LivesBean.LiveBean bean = (LivesBean.LiveBean) intent.getSerializableExtra("StartBean");
        // The guest list is set to null rather than to an empty list.
        bean.setGuest(null);
        intent.putExtra("StartBean", bean);
        rooms.add(Robolectric.buildActivity(LiveVideoActivity.class, intent).setup());
        // Index 0 is this room: tearDown cleared the list, and liveRoomIntent adds no controller
        // to it.
        LiveVideoActivity room = rooms.get(0).get();
        assertEquals(View.VISIBLE, page(room, LiveGuestFragment.class).findViewById(R.id.no_data).getVisibility());
    }
}
