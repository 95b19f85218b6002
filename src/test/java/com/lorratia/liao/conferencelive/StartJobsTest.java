/*
 * Drives the start screens, the LIVE list and the MINE tab end to end against the stub ApiServer.
 * Each test builds its activities through Robolectric, follows started intents itself, and waits
 * on asynchronous replies with TestServer.waitFor, which polls a condition. Server state is set up
 * directly with post, while login state lives in AppPrefs. Some tests change JVM-wide settings
 * (the api address property, https proxy properties, the default ProxySelector); proxy settings
 * are restored in finally blocks, and TestServer.get is called again after the api address is
 * pointed at a dead port.
 */
package com.lorratia.liao.conferencelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorratia.liao.conferencelive.activity.GuideActivity;
import com.lorratia.liao.conferencelive.activity.LoginActivity;
import com.lorratia.liao.conferencelive.activity.MineMeetingActivity;
import com.lorratia.liao.conferencelive.activity.PVKActivity;
import com.lorratia.liao.conferencelive.activity.ScanAuthConfirmActivity;
import com.lorratia.liao.conferencelive.activity.SplashActivity;
import com.lorratia.liao.conferencelive.activity.SubscribeActivity;
import com.lorratia.liao.conferencelive.adapter.LiveListAdapter;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.utils.LogoutDialog;
import com.lorratia.liao.conferencelive.utils.zxing.activity.CaptureActivity;
import com.lorratia.liao.conferencelive.utils.video.live.LiveVideoActivity;
import com.lorratia.liao.conferencelive.utils.video.video.VideoActivity;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.ApiServer;

/**
 * The start jobs, from the launcher to the LIVE and MINE tabs, against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StartJobsTest {

    /**
     * Fetched again in setUp before every test; post builds its URLs from it and the scan tests
     * read key states from it.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent, so each follow consumes one hand-over; the
        // class is checked before the activity is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The main screen with its LIVE list loaded. */
    private static MainActivity liveTab() {
        // The 1600dp-tall screen from @Config leaves room for all three rows to be laid out as
        // children, which the getChildAt lookups in these tests rely on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.live_recycler_view);
        // Waits for exactly three laid-out rows, the count the stub's meeting list produces here.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return main;
    }

    @Test
    public void firstRunShowsTheGuideThenTheSplashHandsOverToTheMainScreen() {
        GuideActivity guide = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.btn_login).performClick();
        SplashActivity splash = follow(guide, SplashActivity.class);
        // After 1 s of simulated time the splash is still open and after the second it is
        // finishing, so its delay lies above 1 s and at most 2 s.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // later runs skip the guide
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first run's stored state persists within the test, so this splash goes straight to
        // the main screen after its 2 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        follow(again, MainActivity.class);
    }

    @Test
    public void liveTabListsOpensAndRetriesTheMeetings() {
        MainActivity main = liveTab();
        RecyclerView list = main.findViewById(R.id.live_recycler_view);
        // Row 0 uses the head layout, row 1 an upcoming meeting, row 2 a replay; each click starts
        // a different room screen, checked in that order below.
        assertEquals("智能制造产业峰会", ((TextView) list.getChildAt(0).findViewById(R.id.head_live_title)).getText().toString());
        assertEquals("数字医疗创新论坛", ((TextView) list.getChildAt(1).findViewById(R.id.live_title)).getText().toString());
        assertEquals("观看回放", ((TextView) list.getChildAt(2).findViewById(R.id.watch_button)).getText().toString());
        Class<?>[] rooms = {LiveVideoActivity.class, SubscribeActivity.class, VideoActivity.class};
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
            // getNextStartedActivity consumes each intent, so the next loop pass sees only its own
            // row's start.
            assertEquals(rooms[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // no network: pulling shows the no-network view, its retry loads the list again
        System.setProperty("conferencelive.api", "http://127.0.0.1:1");
        View refresh = main.findViewById(R.id.refreshLayout);
        TestServer.pullToRefresh(refresh);
        final View noNet = main.findViewById(R.id.no_net);
        TestServer.waitFor(() -> noNet.getVisibility() == View.VISIBLE);
        // Called again between the failure and the retry, after which the retry must load the
        // three rows from the server.
        TestServer.get();
        main.findViewById(R.id.no_net_button).performClick();
        // Both must hold together: the no-network view hidden and the list refilled.
        TestServer.waitFor(() -> noNet.getVisibility() == View.GONE && list.getChildCount() == 3);
    }

    /** A POST to the stub server as the app would send it, for setting up the server's state. */
    private JSONObject post(String path, String token, String json) throws IOException {
        // Sends synchronously on the test thread; the token goes in the access-token query
        // parameter, empty for calls made before login, and the reply body is parsed as JSON, so a
        // network failure or a non-JSON reply fails the test with an exception.
        Request request = new Request.Builder()
                .url(server.getBaseUrl() + path + "?access-token=" + token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    @Test
    public void bookingFromTheListNeedsLoginShowsTheDetailAndMarksTheRow() throws IOException {
        MainActivity main = liveTab();
        RecyclerView list = main.findViewById(R.id.live_recycler_view);
        final TextView book = list.getChildAt(1).findViewById(R.id.watch_button);
        // Logged out, the upcoming row offers booking, and tapping it starts the login screen
        // instead.
        assertEquals("立即预约", book.getText().toString());
        book.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logIn returns the new token, which the post calls below use.
        String token = TestServer.logIn(main);
        // Unbooks meeting 202 first, so the row starts as bookable whatever state the server
        // holds.
        post("/v1/social/live/202/unsubscribe", token, "{}");
        // A fresh main screen, so the list loads again under the login.
        main = liveTab();
        list = main.findViewById(R.id.live_recycler_view);
        final TextView row = list.getChildAt(1).findViewById(R.id.watch_button);
        // The row's booking state arrives from a separate check, so the test waits for it rather
        // than reading once.
        TestServer.waitFor(() -> "立即预约".equals(row.getText().toString()));
        row.performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("数字医疗创新论坛", ((TextView) dialog.findViewById(R.id.live_meet_name)).getText().toString());
        final ImageView poster = dialog.findViewById(R.id.live_meet_poster);
        // The poster loads asynchronously; the dialog is confirmed only once it has a drawable.
        TestServer.waitFor(() -> poster.getDrawable() != null);
        dialog.findViewById(R.id.dialog_ok_text).performClick();
        final RecyclerView rows = list;
        // Confirming must both close the dialog and relabel row 1 as booked.
        TestServer.waitFor(() -> !dialog.isShowing()
                && "已预约".equals(((TextView) rows.getChildAt(1).findViewById(R.id.watch_button)).getText().toString()));
        assertTrue(post("/v1/social/live/202/subscribe", token, "{}").getJSONObject("data").getBooleanValue("is_subscribe"));
    }

    /** Runs the main looper until every booking check the list has sent is answered. */
    private static void checksAnswered() {
        // Counts booking-check GETs under the request tag and is_subscribe replies under the
        // result tag until the two match; three sent and two answered keeps it waiting. ShadowLog
        // keeps the whole test's log, so both counts include earlier checks.
        TestServer.waitFor(() -> {
            int sent = 0;
            int answered = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Get请求路径：")) {
                sent += item.msg.contains("/social/live/") && item.msg.contains("/subscribe") ? 1 : 0;
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Get返回结果：")) {
                answered += item.msg.matches(".*\\{\"is_subscribe\":(true|false)}.*") ? 1 : 0;
            }
            return sent == answered;
        });
    }

    /** J7/J8: a reused row shows its own sponsor, and a late booking check of its former row leaves it alone. */
    @Test
    public void aReboundRowShowsItsOwnSponsorAndNotTheCheckOfItsFormerMeeting() throws IOException {
        // Books meeting 202 before the list loads, so row 1 is a booked upcoming meeting when
        // bound.
        post("/v1/social/live/202/subscribe", TestServer.logIn(RuntimeEnvironment.getApplication()), "{}");
        MainActivity main = liveTab();
        RecyclerView list = main.findViewById(R.id.live_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The list's adapter wraps a LiveListAdapter in its inner field; that adapter and its
        // lives list are read by reflection.
        LiveListAdapter rows = ReflectionHelpers.getField(adapter, "inner");
        // Lets the checks from the first layout finish, so only those the rebinding below sends
        // are still outstanding later.
        checksAnswered();
        // the replays gain a first entry without a sponsor
        List<LivesBean> lives = ReflectionHelpers.getField(rows, "lives");
        List<LivesBean.LiveBean> playback = lives.get(0).getPlayback();
        // A JSON round trip makes an independent copy, so clearing its sponsor leaves the original
        // replay untouched.
        LivesBean.LiveBean bare = JSON.parseObject(JSON.toJSONString(playback.get(0)), LivesBean.LiveBean.class);
        bare.setSponsor(null);
        playback.add(0, bare);
        // Playback index 0 is adapter position 2 (head at 0, upcoming at 1), so the insert is
        // reported there and the old replay moves to 3.
        rows.notifyItemInserted(2);
        // one holder: the booked upcoming row, then (before its check answers) that replay, then the next
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        TextView company = holder.itemView.findViewById(R.id.company_tv);
        TextView button = holder.itemView.findViewById(R.id.watch_button);
        adapter.bindViewHolder(holder, 1);
        assertEquals("示例医学会", company.getText().toString());
        // Bound to the replay at once, before position 1's booking check has come back;
        // checksAnswered then lets that late reply arrive.
        adapter.bindViewHolder(holder, 2);
        checksAnswered();
        // The late reply must not bring back the booked label or the former sponsor: the bare
        // replay shows no sponsor and a clickable replay button.
        assertEquals("", company.getText().toString());
        assertEquals("观看回放", button.getText().toString());
        assertTrue(button.isClickable());
        adapter.bindViewHolder(holder, 3);
        // The original replay, shifted to position 3, shows its own sponsor.
        assertEquals("示例汽车工程学会", company.getText().toString());
    }

    private static MainActivity mineTab() {
        // The FINISH_MAIN extra set to MINE opens the main screen on its MINE tab, as the profile
        // assertions that follow rely on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FINISH_MAIN", "MINE");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsTheProfileOpensItsEntriesSharesAndLogsOut() throws IOException {
        // logged out: a login prompt, and the entries lead to the login screen
        MainActivity main = mineTab();
        // Without a stored token the profile reads as a login prompt and the logout entry is
        // hidden.
        assertEquals("请登录", text(main, R.id.user_name));
        assertEquals(View.GONE, main.findViewById(R.id.exit_login).getVisibility());
        main.findViewById(R.id.mine_meeting).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // its profile request is refused (1003) before a token is stored, or the refusal would log that out
        TestServer.waitFor(() -> !ShadowLog.getLogsForTag("code").isEmpty());

        // a new account has no profile yet
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        // check_code issues a ticket, and register needs it together with the SMS code the stub
        // recorded for that number.
        String ticket = post("/v1/account/check_code", "", "{\"mobile\":\"" + phone + "\"}").getJSONObject("data").getString("ticket");
        String token = post("/v1/account/register", "", "{\"account\":\"" + phone + "\",\"password\":\"x\",\"ticket\":\""
                + ticket + "\",\"checkcode\":\"" + server.lastSmsCode(phone) + "\"}").getJSONObject("data").getString("access-token");
        // commit writes synchronously, so the token is stored before the next screen reads it.
        AppPrefs.getPreferences(main).edit().putString("ACCESS_TOKEN", token).commit();
        final MainActivity fresh = mineTab();
        // The fresh account's name shows the not-set label and its phone row stays hidden.
        TestServer.waitFor(() -> "未设置".equals(text(fresh, R.id.user_name)));
        assertEquals(View.GONE, fresh.findViewById(R.id.user_phone).getVisibility());

        // a complete profile
        TestServer.logIn(main);
        final MainActivity mine = mineTab();
        TestServer.waitFor(() -> "演示用户".equals(text(mine, R.id.user_name)));
        assertEquals("138-0000-0000", text(mine, R.id.user_phone));
        assertEquals("示例信息科技有限公司", text(mine, R.id.agent_content_tv));
        mine.findViewById(R.id.mine_meeting).performClick();
        assertEquals(MineMeetingActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // sharing opens the system share sheet (the thumbnail fetch is kept off the network)
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            mine.findViewById(R.id.m_right_img).performClick();
            // peek leaves the intent queued for the check after the finally block.
            TestServer.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(mine).getNextStartedActivity().getAction());

        // logging out asks first, then clears the login and starts the main screen afresh
        mine.findViewById(R.id.exit_login).performClick();
        // The logout button opens a confirmation dialog; its OK button performs the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(AppPrefs.isLoggedIn(mine));
        assertTrue(mine.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingFetchesTheThumbnailOffTheMainThread() {
        // A one-element array lets the anonymous selector record the thread that asked for a
        // proxy.
        final Thread[] fetching = new Thread[1];
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the thumbnail host is routed to the dead proxy; every other request, the
                // stub server's included, goes direct.
                if (!"static.app.example".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                fetching[0] = Thread.currentThread();
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        final MainActivity mine = mineTab();
        try {
            mine.findViewById(R.id.m_right_img).performClick();
            TestServer.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        } finally {
            // The previous selector is put back even when the wait fails, so later tests are
            // unaffected.
            ProxySelector.setDefault(direct);
        }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(mine).getNextStartedActivity().getAction());
        assertNotNull(fetching[0]);
        // The fetch must have run on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), fetching[0]);
    }

    @Test
    public void aRejectedTokenLogsOutAndTheDialogReturnsToTheMainScreen() {
        // twice: the second forced logout is shown over its own screen too
        for (int i = 0; i < 2; i++) {
            // Logging in twice leaves an older token; storing it back makes the next profile
            // request use a token the server rejects.
            String old = TestServer.logIn(RuntimeEnvironment.getApplication());
            TestServer.logIn(RuntimeEnvironment.getApplication());
            AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("ACCESS_TOKEN", old).commit();
            final MainActivity main = mineTab();
            // the update offer may show over it
            TestServer.waitFor(() -> LogoutDialog.getInstance(main).isShowing());
            assertFalse(AppPrefs.isLoggedIn(main));
            // Cancel finishes this screen and starts a new main screen, as the asserts that follow
            // check.
            LogoutDialog.getInstance(main).findViewById(R.id.dialog_cancel).performClick();
            assertTrue(main.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLogoutOnAnotherScreenShowsOnTheMineTab() {
        TestServer.logIn(RuntimeEnvironment.getApplication());
        final MainActivity main = mineTab();
        TestServer.waitFor(() -> "演示用户".equals(text(main, R.id.user_name)));
        // Clearing the preferences logs out behind the screen's back, as another screen would.
        AppPrefs.getPreferences(main).edit().clear().commit();
        main.findViewById(R.id.main_tab_live).performClick();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Switching tabs away and back refreshes the MINE tab at once: the check runs without
        // waiting.
        assertEquals("请登录", text(main, R.id.user_name));
    }

    /** Scans the text through the LIVE tab's scan button and the camera; the result is handed back. */
    private static void scan(MainActivity main, String text) throws Exception {
        // Granting the camera permission up front lets CaptureActivity open the camera without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.live_pvk).performClick();
        // The scan button starts the capture screen; its intent is kept so the result can be
        // delivered back against the same request.
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, request).setup();
        CaptureActivity capture = controller.get();
        // The shadow of this camera lets frames be pushed straight into the capture screen's
        // preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 frames: white, with the QR code's modules black in the luminance plane; zxing misses
        // a few codes, so each frame draws it at the next error-correction level until one is read
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            // Stops as soon as a frame has been read and the capture screen is finishing.
            if (capture.isFinishing()) {
                break;
            }
            // NV21 holds a full-size luminance plane followed by half as many bytes of chroma: a
            // 640x480 preview gives 307200 + 153600 = 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 255);
            // The code is a square as tall as the preview, drawn from the top-left corner, so
            // pixel (x, y) is byte y*width + x of the luminance plane.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) {
                        frame[y * size.width + x] = 0;
                    }
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        }
        assertTrue(capture.isFinishing());
        // 161 is the result code the capture screen finishes with after a read, and the one handed
        // back to main.
        assertEquals(161, shadowOf(capture).getResultCode());
        // The capture screen is paused before main receives the result, the order the system uses
        // when returning.
        controller.pause();
        shadowOf(main).receiveResult(request, 161, shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanningAWebLoginLinkConfirmsTheKeyAtTheServer() throws Exception {
        TestServer.logIn(RuntimeEnvironment.getApplication());
        // newScanKey creates a key on the stub, scanQrText wraps it in the link the app reads, and
        // scanKeyState reports how far the key has got.
        String key = server.newScanKey();
        MainActivity main = liveTab();
        scan(main, server.scanQrText(key));
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The server marks the key scanned as soon as the app reads it, before the user confirms.
        assertEquals("SCANNED", server.scanKeyState(key));
        ScanAuthConfirmActivity confirm = follow(main, ScanAuthConfirmActivity.class);
        assertEquals("演示用户", text(confirm, R.id.login_user_name));
        confirm.findViewById(R.id.commit).performClick();
        // Confirmation is asynchronous; the screen finishes once the server has accepted it.
        TestServer.waitFor(confirm::isFinishing);
        assertEquals("CONFIRMED", server.scanKeyState(key));
    }

    @Test
    public void aScanThatIsNoLoginLinkIsRefused() throws Exception {
        MainActivity main = liveTab();
        // Both texts must be refused, a plain web page and a login link with a malformed key part;
        // each scan ends in a toast and no new screen.
        for (String text : new String[] {"https://example.org/meeting/101", "https://web.example/login/not*base64!"}) {
            scan(main, text);
            assertEquals("无效的二维码", TestServer.latestToastText());
            assertEquals(null, shadowOf(main).peekNextStartedActivity());
            Thread.sleep(600); // the fragment takes a second tap on the scan button after 500 ms
        }
    }

    @Test
    public void theQrTestPageScansAndMakesACode() throws Exception {
        PVKActivity page = Robolectric.buildActivity(PVKActivity.class).setup().get();
        // click2 draws a QR bitmap 500 px wide into the image view; click then starts the capture
        // screen.
        page.click2(null);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable();
        assertEquals(500, image.getBitmap().getWidth());
        page.click(null);
        Intent request = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        // Delivering result 161 with the text in qr_scan_result makes the page show that text as a
        // toast.
        shadowOf(page).receiveResult(request, 161, new Intent().putExtra("qr_scan_result", "会议"));
        assertEquals("会议", ShadowToast.getTextOfLatestToast());
    }
}
