/*
 * Robolectric tests for the MINE tab's meetings and documents screens, run as the demo user
 * against the shared stub server. Each test logs in before MainActivity is built, opens a screen
 * through its MINE entry with open, and lays out lists with loaded so that rows can be tapped.
 * fetch calls the app's own API classes to read or change server state directly. Because that
 * state outlives each test, tests that book, unbook or add documents return the server to one
 * booked meeting and one library document by the time they end.
 */
package com.lorratia.liao.conferencelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.api.DocumentApi;
import com.lorratia.liao.conferencelive.api.LiveSubscribeApi2;
import com.lorratia.liao.conferencelive.api.LiveUnsubscribeApi;
import com.lorratia.liao.conferencelive.api.UserDocumentApi;
import com.lorratia.liao.conferencelive.api.UserLiveApi;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.MineDatabaseBean;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.config.Config;

/** J16-J18 from the MINE tab against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsJobsTest {

    /**
     * The application context, used for the login preferences, for intents built by hand and for
     * the download manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.get();
        TestServer.logIn(app);
        // Built after logIn, so the MINE tab starts in its logged-in state.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FINISH_MAIN", "MINE")).setup().get();
    }

    /** Clicks a MINE tab entry and starts the activity it asks for. */
    private <T extends Activity> T open(int entry, Class<T> type) {
        main.findViewById(entry).performClick();
        // Consumes the started intent and builds that activity from it, so the screen receives the
        // extras the MINE entry put there.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for the list's first page and lays its rows out. */
    private static RecyclerView loaded(Activity screen, int id) {
        final RecyclerView list = screen.findViewById(id);
        // Waits for the first page of rows to arrive from the server.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Forces a measure and a 1000 by 2000 layout, so the adapter's rows become child views
        // that getChildAt can return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    /** One answer of an app API, for checking the server's state. */
    @SuppressWarnings("unchecked")
    private static <T> T fetch(Consumer<DataCallback<T>> call) {
        // A one-element array because the lambda below cannot assign a local variable. Each of the
        // three callbacks fills it, so the wait ends on success, on a server message and on a
        // network failure alike.
        final Object[] out = new Object[1];
        call.accept(new DataCallback<T>() {
            public void showMessage(String message) { out[0] = message; }
            public void onDataLoaded(T data) { out[0] = data; }
            public void onNetworkError() { out[0] = "network"; }
        });
        TestServer.waitFor(() -> out[0] != null);
        // On a message or a network failure the slot holds a String. A caller expecting a bean
        // then fails with ClassCastException where it uses the result.
        return (T) out[0];
    }

    private int booked() {
        UserLiveSubscribeBean bean = fetch(cb -> new UserLiveApi(main).getSubscribes(cb, "1", "10"));
        // Counts the demo user's bookings on the first page of ten, as the server sees them.
        return bean.getLiveSubscribe().size();
    }

    private Intent openFirstBooked() {
        MineMeetingActivity meetings = open(R.id.mine_meeting, MineMeetingActivity.class);
        RecyclerView list = loaded(meetings, R.id.recyclerView);
        assertEquals("数字医疗创新论坛", ((TextView) list.getChildAt(0).findViewById(R.id.subscribe_title)).getText().toString());
        list.getChildAt(0).performClick();
        // The row's click may start its activity only after a request, so this waits rather than
        // reading the queue at once.
        TestServer.waitFor(() -> shadowOf(meetings).peekNextStartedActivity() != null);
        return shadowOf(meetings).getNextStartedActivity();
    }

    /** The screen starts booked; cancel, then book again, at the server and in the bottom bar. */
    private void cancelThenBook(Activity screen) {
        final View order = screen.findViewById(R.id.tv_order);
        // The booking button is hidden while the meeting is booked; it must start hidden here.
        assertEquals(View.GONE, order.getVisibility());
        tap(screen, R.id.tv_order_cancel);
        confirmDialog();
        TestServer.waitFor(() -> order.getVisibility() == View.VISIBLE);
        // Checks the server, not only the UI: after the cancel the demo user has no bookings.
        assertEquals(0, booked());
        order.performClick();
        TestServer.waitFor(() -> order.getVisibility() == View.GONE);
        // Ends booked again, which leaves the server in the state the other tests expect.
        assertEquals(1, booked());
    }

    /** J16: my booked meetings; the upcoming one opens its detail screen. */
    @Test
    public void myMeetingsOpenUpcoming() {
        assertEquals(SubscribeActivity.class.getName(), openFirstBooked().getComponent().getClassName());
    }

    /** J16: a second pull on my meetings shows the loading spinner again, not the last result. */
    @Test
    public void aSecondPullShowsTheLoadingSpinnerAgain() {
        MineMeetingActivity meetings = open(R.id.mine_meeting, MineMeetingActivity.class);
        loaded(meetings, R.id.recyclerView);
        ViewGroup refresh = meetings.findViewById(R.id.out_refresh);
        // The header is found by type because its index among the refresh layout's children is not
        // fixed here.
        RefreshHeaderView header = null;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RefreshHeaderView) {
                header = (RefreshHeaderView) refresh.getChildAt(i);
            }
        }
        // Child 0 of the header holds the state icon and child 3 the tip text.
        ImageView state = (ImageView) header.getChildAt(0);
        final TextView tip = (TextView) header.getChildAt(3);
        for (int i = 0; i < 2; i++) {
            TestServer.pullToRefresh(refresh);
            assertEquals("正在刷新...", tip.getText().toString());
            assertTrue(state.getDrawable() instanceof ProgressDrawable);
            TestServer.waitFor(() -> "刷新完成".equals(tip.getText().toString()));
            // Runs the delayed tasks that follow a finished refresh, so the second pull starts
            // from the idle state instead of meeting the header still showing its result.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** J17: the detail shows the meeting; cancel and book change the server and the bar. */
    @Test
    public void meetingDetailCancelAndBook() {
        Activity screen = Robolectric.buildActivity(SubscribeActivity.class, openFirstBooked()).setup().get();
        assertEquals("滨江会展中心 3 号馆", text(screen, R.id.live_meet_address));
        assertEquals("直播观看：公开", text(screen, R.id.live_meet_state));
        assertEquals("主办单位：示例医学会", text(screen, R.id.sponsor_company));
        // The detail screen shows two guests, taken from the meeting data the stub server returns.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.live_recycler_guest)).getAdapter().getItemCount());
        WebView dial = screen.findViewById(R.id.live_meet_dial);
        // The dial field is HTML loaded into a WebView, so the check reads the data last passed to
        // loadDataWithBaseURL.
        assertTrue(shadowOf(dial).getLastLoadDataWithBaseURL().data.contains("400-000-0000"));
        cancelThenBook(screen);
    }

    /** J17: the booked-meeting screen (started by nothing) works with the extras it reads. */
    @Test
    public void bookedMeetingDetailCancelAndBook() {
        UserLiveSubscribeBean bean = fetch(cb -> new UserLiveApi(main).getSubscribes(cb, "1", "10"));
        // No screen starts this activity, so the intent is built by hand with the two extras it
        // reads: the meeting bean and the live id.
        Intent intent = new Intent(app, MineMeetingSubscribeActivity.class)
                .putExtra("MeetingBean", bean.getLiveSubscribe().get(0).getMeeting())
                .putExtra("Live_id", "202");
        Activity screen = Robolectric.buildActivity(MineMeetingSubscribeActivity.class, intent).setup().get();
        assertEquals("数字医疗创新论坛", text(screen, R.id.live_meet_name));
        assertEquals("等2人报名", text(screen, R.id.live_enrol_number));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.live_meet_master_lv)).getAdapter().getItemCount());
        cancelThenBook(screen);
    }

    /** J17: the booked-meeting screen books by the live id alone, and opens a meeting without sponsors. */
    @Test
    public void bookedMeetingDetailWithoutABeanOrSponsors() {
        // Unbooks meeting 202 first, so the screen opens unbooked and booking by the id alone can
        // be checked.
        MeetingsJobsTest.<BaseBean>fetch(cb -> new LiveUnsubscribeApi(main).unsubscribe("202", cb));
        Activity screen = Robolectric.buildActivity(MineMeetingSubscribeActivity.class,
                new Intent(app, MineMeetingSubscribeActivity.class).putExtra("Live_id", "202")).setup().get();
        final View order = screen.findViewById(R.id.tv_order);
        order.performClick();
        TestServer.waitFor(() -> order.getVisibility() == View.GONE);
        // Booking by id alone puts the user back at one booking, the state other tests expect.
        assertEquals(1, booked());

        UserLiveSubscribeBean bean = fetch(cb -> new UserLiveApi(main).getSubscribes(cb, "1", "10"));
        UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean meeting = bean.getLiveSubscribe().get(0).getMeeting();
        // An empty sponsor list: the screen must still open and show the meeting name when there
        // are no sponsors.
        meeting.setSponsor(new ArrayList<UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean.SponsorBean>());
        screen = Robolectric.buildActivity(MineMeetingSubscribeActivity.class, new Intent(app, MineMeetingSubscribeActivity.class)
                .putExtra("MeetingBean", meeting).putExtra("Live_id", "202")).setup().get();
        assertEquals("数字医疗创新论坛", text(screen, R.id.live_meet_name));
    }

    private List<String> library() {
        // The names of the documents on the first page of the user's library, in the server's
        // order.
        MineDatabaseBean bean = fetch(cb -> new UserDocumentApi(main).getUserLiveDocuments(cb, "1"));
        List<String> names = new ArrayList<>();
        for (MineDatabaseBean.DocumentsBean d : bean.getDocuments()) {
            names.add(d.getMeetingDocument().getName());
        }
        return names;
    }

    /** Puts documents of the replay meeting into my library, as downloading them in its room does. */
    private void addToLibrary(String... docIds) {
        for (String id : docIds) {
            // Downloading a document of meeting 203 through the API adds it to the user's library
            // on the server.
            MeetingsJobsTest.<BaseBean>fetch(cb -> new DocumentApi(main).downloadDocument(cb, "203", id));
        }
    }

    /** J18: download a document of my library and open the file; select it and delete it. */
    @Test
    public void myDocumentsDownloadOpenDelete() throws Exception {
        addToLibrary("305");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineDatabaseActivity docs = open(R.id.database, MineDatabaseActivity.class);
        RecyclerView list = loaded(docs, R.id.recyclerview);
        View bar = list.getChildAt(0).findViewById(R.id.icon_text_progressbar);
        // The first click downloads the file. The second click, after the download-finished toast
        // and more than 500 ms later, opens the downloaded file.
        bar.performClick();
        TestServer.waitFor(() -> "下载完成".equals(TestServer.latestToastText()));
        Thread.sleep(600);
        bar.performClick();
        Intent view = shadowOf(docs).getNextStartedActivity();
        // The MIME type comes from the file's .doc extension.
        assertEquals("application/msword", view.getType());
        assertTrue(view.getData().getPath().endsWith("固态电池报告.doc"));
        assertTrue(new File(view.getData().getPath()).length() > 0);

        tap(docs, R.id.m_right_tv);
        // In selection mode, which m_right_tv turns on, a row click selects the row instead of
        // opening it.
        list.getChildAt(0).performClick();
        tap(docs, R.id.btn_delete);
        confirmDialog();
        // Deleting removes the downloaded file from the device as well as the entry from the
        // library.
        assertFalse(new File(view.getData().getPath()).exists());
        assertEquals(View.GONE, docs.findViewById(R.id.ll_mycollection_bottom_dialog).getVisibility());
        // Only the document that was in the library before this test remains, so the server state
        // matches what other tests expect.
        TestServer.waitFor(() -> library().equals(Arrays.asList("大会议程.pdf")));
    }

    /** Select all, then unselect one: only the still selected entries are deleted at the server. */
    @Test
    public void deleteSendsTheSelectedEntries() {
        addToLibrary("305", "306");
        MineDatabaseActivity docs = open(R.id.database, MineDatabaseActivity.class);
        RecyclerView list = loaded(docs, R.id.recyclerview);
        tap(docs, R.id.m_right_tv);
        tap(docs, R.id.select_all);
        // Three entries: the two added here plus the one the library already had.
        assertEquals("3", text(docs, R.id.tv_select_num));
        // The third row holds the document that was already there. Unselecting it leaves only the
        // two added here to be deleted, which restores the library.
        list.getChildAt(2).performClick();
        assertEquals("2", text(docs, R.id.tv_select_num));
        tap(docs, R.id.btn_delete);
        confirmDialog();
        TestServer.waitFor(() -> library().equals(Arrays.asList("大会议程.pdf")));
    }

    /** After a network failure, the retry reloads the list and its rows still answer taps. */
    @Test
    public void retryKeepsItemClicks() {
        // No server listens on port 1 of the loopback address, so the list request fails and the
        // screen shows its no-network view.
        System.setProperty("conferencelive.api", "http://127.0.0.1:1");
        MineDatabaseActivity docs = open(R.id.database, MineDatabaseActivity.class);
        View noNet = docs.findViewById(R.id.no_net);
        TestServer.waitFor(() -> noNet.getVisibility() == View.VISIBLE);
        // Points the app back at the stub before the retry.
        TestServer.get();
        tap(docs, R.id.no_net_button);
        RecyclerView list = loaded(docs, R.id.recyclerview);
        tap(docs, R.id.m_right_tv);
        list.getChildAt(0).performClick();
        assertEquals("1", text(docs, R.id.tv_select_num));
        // one divider between rows, however often the list was built
        assertEquals(1, list.getItemDecorationCount());
    }

    /** Scrolling my meetings while a refresh is on its way: the rows go, nothing breaks. */
    @Test
    public void scrollWhileRefreshing() {
        for (String live : new String[]{"201", "203"}) {
            // Books meetings 201 and 203 as well, so the list holds three rows.
            MeetingsJobsTest.<BaseBean>fetch(cb -> new LiveSubscribeApi2(main).subscribe(live, cb));
        }
        try {
            MineMeetingActivity meetings = open(R.id.mine_meeting, MineMeetingActivity.class);
            RecyclerView list = loaded(meetings, R.id.recyclerView);
            TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
            // Shrinks the list to the height of one row, so scrolling has rows to move off screen.
            list.layout(0, 0, 1000, list.getChildAt(0).getHeight());
            View refresh = meetings.findViewById(R.id.out_refresh);
            TestServer.pullToRefresh(refresh);
            list.scrollBy(0, 2 * list.getHeight());
            // Scrolling by twice the list's height during the refresh leaves no row on screen. The
            // test only requires that this does not throw.
            assertEquals(0, list.getChildCount());
            TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        } finally {
            // Runs even when an assertion fails, so the extra bookings never leak into other
            // tests.
            for (String live : new String[]{"201", "203"}) {
                MeetingsJobsTest.<BaseBean>fetch(cb -> new LiveUnsubscribeApi(main).unsubscribe(live, cb));
            }
        }
    }

    /** A link without an extension downloads; a document without a type opens in any viewer, or says there is none. */
    @Test
    public void documentsWithoutExtensionOrTypeDownloadAndOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineDatabaseActivity docs = open(R.id.database, MineDatabaseActivity.class);
        RecyclerView list = loaded(docs, R.id.recyclerview);
        String base = TestServer.get().getBaseUrl();
        // Feeds a second page by hand. Its two rows follow the one row already loaded, at indexes
        // 1 and 2.
        docs.showMineDatabase(JSON.parseObject("{\"page\":2,\"pageCount\":2,\"documents\":["
                + "{\"id\":\"901\",\"meetingDocument\":{\"name\":\"手册\",\"url\":\"" + base + "/files/docs/handbook\","
                + "\"meeting_id\":\"203\",\"md5\":\"noext\",\"meetingGuest\":{}}},"
                + "{\"id\":\"902\",\"meetingDocument\":{\"name\":\"参会手册.txt\",\"url\":\"" + base + "/files/docs/handbook.txt\","
                + "\"meeting_id\":\"203\",\"md5\":\"notype\",\"meetingGuest\":{}}}]}", MineDatabaseBean.class));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(1).findViewById(R.id.icon_text_progressbar).performClick();
        // With no extension in the URL, the download is still registered. The download manager
        // keys it by the URL's hashCode.
        assertNotNull(DownloadService.getDownloadManager(app, new Config()).getDownloadById((base + "/files/docs/handbook").hashCode()));

        Thread.sleep(600);
        View bar = list.getChildAt(2).findViewById(R.id.icon_text_progressbar);
        bar.performClick();
        TestServer.waitFor(() -> "下载完成".equals(TestServer.latestToastText()));
        Thread.sleep(600);
        bar.performClick();
        Intent view = shadowOf(docs).getNextStartedActivity();
        assertEquals("*/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("参会手册.txt"));

        // Makes Robolectric fail startActivity when no activity matches the intent. The screen
        // must catch that and show its no-viewer toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Thread.sleep(600);
        bar.performClick();
        assertEquals("没有可以打开此文件的应用", TestServer.latestToastText());
    }
}
