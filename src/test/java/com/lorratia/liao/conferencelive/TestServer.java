/*
 * Starts one stub API server for the whole test run and points the app at it through the system
 * property "conferencelive.api", which get() sets again on every call. It also provides helpers
 * that tests combine: waitFor spins the main looper until network answers from background threads
 * have reached the UI, and tapAndJoin waits for threads started by a click. It reads the text of
 * custom toasts, fakes a pull-to-refresh gesture, and logs the demo user in directly so that
 * activities built afterwards start logged in.
 */
package com.lorratia.liao.conferencelive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorratia.liao.conferencelive.utils.PasswordUtils;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.shadows.ShadowToast;
import stubserver.ApiServer;

/**
 * Test support: the stub API server in-process on a free port, with the app pointed at it, and a
 * wait that runs the main looper while the app's requests answer on OkHttp's threads.
 */
public final class TestServer {

    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "demo123";

    /**
     * Lives as long as the JVM, so every test class talks to the same server and sees the
     * accounts, bookings and documents that earlier tests left there.
     */
    private static ApiServer server;

    private TestServer() {
    }

    /**
     * Synchronized so that two callers cannot start two servers. The server is started lazily on
     * the first call and reused after that.
     */
    public static synchronized ApiServer get() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                // Wrapped unchecked so callers such as @Before methods need no throws clause, and
                // a failed start stops the test at once.
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, not only on first start, so a test that pointed the property at a
        // dead address can restore the real server by calling get() again.
        System.setProperty("conferencelive.api", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is measured once before the loop, so the whole wait is limited to ten
        // seconds, however often the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which is an Error and not an Exception, so the
                    // catch below lets it through unchanged.
                    fail("timed out waiting");
                }
                // Runs the main-thread tasks that OkHttp callbacks have posted so far. The 20 ms
                // sleep then gives the background threads time to post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition itself, such as a NullPointerException on a view
            // not yet created, become test failures instead of checked exceptions.
            throw new AssertionError(e);
        }
        // One more idle after the condition holds, so tasks posted in the same turn, such as a
        // toast or a finish, have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast's text, or null when none was shown: the app's toasts carry it in a custom view. */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Throws if the latest toast has no custom view or no toast_text child. Only toasts built
        // with that layout can be read here.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Drags the refresh layout down from its top, far enough to start a refresh, and lets go. */
    public static void pullToRefresh(View refresh) {
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t, so the view treats them as one gesture. Event
        // times step by 10 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        // Moves from y 60 to y 1200, a drag of 1140 pixels beyond the first move, which is well
        // past any refresh threshold, before the finger lifts at the same spot.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /** Taps the view and waits, at most ten seconds each, for the worker threads the tap started to end. */
    public static void tapAndJoin(View view) throws InterruptedException {
        // Snapshot of the live threads before the click. Any thread that is in the later set but
        // not in this one was started by the click.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        view.performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only default-named threads ("Thread-N", as java.lang.Thread names unnamed threads)
            // are joined. Pool threads with other names, such as OkHttp's, are left running.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
                assertFalse("a thread the tap started still runs", thread.isAlive());
            }
        }
    }

    /** Logs the demo user in at the server and stores the token as the login screen does. */
    public static String logIn(Context context) {
        return logIn(context, DEMO_PHONE, DEMO_PASSWORD);
    }

    /**
     * Calls the login endpoint itself, outside the UI, with an empty access-token query because no
     * token exists yet.
     */
    public static String logIn(Context context, String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", phone);
        // The password is encrypted with the app's own PasswordUtils, so the server receives the
        // same form as from the login screen.
        params.put("password", PasswordUtils.encrypt(password));
        String body = JSON.toJSONString(params);
        Request request = new Request.Builder()
                .url(get().getBaseUrl() + "/v1/account/login?access-token=")
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();
        try {
            // A blocking call on the test thread; no looper work is needed because the answer does
            // not pass through the app.
            String reply = new OkHttpClient().newCall(request).execute().body().string();
            String token = JSON.parseObject(reply).getJSONObject("data").getString("access-token");
            // commit rather than apply writes the token synchronously, so an activity built right
            // after this call already sees the user as logged in.
            AppPrefs.getPreferences(context).edit().putString("ACCESS_TOKEN", token).commit();
            return token;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
