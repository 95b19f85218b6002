/*
 * A single test walks the app's first run screen by screen. Robolectric only records started
 * activities, so follow takes each recorded intent and builds its activity, and the main looper is
 * advanced by hand to fire timers and deliver replies. save draws the current window into dir
 * after a looper idle, and settle gives network and image work real time to land before the list
 * screenshots.
 */
package com.lorratia.liao.conferencelive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The app's start, run on its own (not part of the test run):
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stub API server, launches the manifest's launcher activity under Robolectric, goes
 * through the first-run guide and the splash to the main screen, and saves a PNG of each screen
 * reached under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Relative to the working directory, so the PNGs land under the module's target folder when
     * run through Maven.
     */
    private final File dir = new File("target/screens");

    @Test
    public void start() throws IOException {
        // Called before any activity exists, so the launcher's first requests come after it.
        TestServer.get();
        dir.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // First run: the launcher hands over to the guide; its last page's button leads on.
        Activity first = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        Activity guide = follow(first);
        save(guide, "1-guide");
        // its last dot turns to the last page
        ((ViewGroup) guide.findViewById(R.id.ll)).getChildAt(3).performClick();
        // Runs the looper for a second of simulated time so the page change has finished before
        // the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(guide, "1-guide-last");
        guide.findViewById(R.id.btn_login).performClick();

        // The splash, shown for 2 s, then the main screen.
        Activity splash = follow(guide);
        save(splash, "2-splash");
        // Advances simulated time by the splash's full delay, so its posted hand-over to the main
        // screen has run before follow reads it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        final MainActivity main = (MainActivity) follow(splash);
        final RecyclerView list = main.findViewById(R.id.live_recycler_view);
        // The list fills from an asynchronous request, so the test blocks until the adapter holds
        // at least one row.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        settle();
        save(main, "3-live");
        list.scrollBy(0, 10000);
        settle();
        save(main, "3-live-end");

        main.findViewById(R.id.main_tab_mine).performClick();
        settle();
        save(main, "4-mine");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds the activity the given one started last, as the system would. */
    private static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started activities in order; with none left it returns null and launcherClass fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(launcherClass(next), next).setup().get();
    }

    /** Lets pending requests and image loads land. */
    private static void settle() {
        // Waits in real time because replies come from other threads; an interrupt ends the loop
        // early.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void save(Activity activity, String name) throws IOException {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + activity.getClass().getSimpleName() + " -> " + file.getPath());
    }
}
