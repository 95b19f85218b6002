/*
 * Runs LiveCameraActivity under Robolectric with shadow cameras, granted or denied permissions and
 * a paced fake microphone, and drives its camera view by hand. No real surface appears, so
 * createSurface and destroySurface call the SurfaceHolder callbacks of the view's SurfaceView
 * directly, and touch sends synthetic finger events through the activity. The camera works on
 * another thread, so every check polls with waitFor, which also idles the main looper where the
 * camera's answers arrive. setUp fills the static camera list and audio source, and tearDown
 * clears them so tests do not see each other's cameras.
 */
package com.lorratia.liao.conferencelive.utils.LiveCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorratia.liao.conferencelive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Config installs ShadowOpenedCamera in place of the stock camera shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveCameraActivityTest.ShadowOpenedCamera.class)
public class LiveCameraActivityTest {

    /**
     * The shadow camera, keeping the last one opened so its autofocus can be answered.
     */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static, and nulled by tests that need to detect the next open.
         */
        static Camera lastOpened;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera.open so its last opened id and per-id parameters still
            // work.
            lastOpened = ShadowCamera.open(cameraId);
            return lastOpened;
        }

        /**
         * Set to make the next setParameters with focus areas fail, as a camera refusing them
         * does.
         */
        static volatile boolean refuseFocusAreas;

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // The flag is cleared before the throw, so only the first request with focus areas
            // fails, and tests can wait for the flag to drop as proof the attempt was made.
            // Requests without focus areas always pass through.
            if (refuseFocusAreas && parameters.getFocusAreas() != null) {
                refuseFocusAreas = false;
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /**
     * Captured once in setUp; because the shadow keeps one Parameters per id, these show what the
     * activity set on the cameras.
     */
    private Camera.Parameters backParameters;
    private Camera.Parameters frontParameters;

    @Before
    public void setUp() {
        // Back camera is id 0, mounted at 90 degrees; front camera is id 1, at 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The shadow camera keeps one Parameters object per id across opens.
        backParameters = parametersOf(0);
        // The back camera offers two preview sizes, off and torch flash, and zoom up to index 4
        // with five ratios, so preview sizing, flash and pinch zoom all have something to pick;
        // the front camera offers only 1280 x 720.
        shadowOf(backParameters).addSupportedPreviewSize(1280, 720);
        shadowOf(backParameters).addSupportedPreviewSize(1920, 1080);
        shadowOf(backParameters).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        backParameters.set("zoom-supported", "true");
        backParameters.set("max-zoom", "4");
        backParameters.set("zoom-ratios", "100,150,200,300,400");
        frontParameters = parametersOf(1);
        shadowOf(frontParameters).addSupportedPreviewSize(1280, 720);

        // Both permissions are granted by default; tests that need the prompt deny them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A microphone delivers its buffers at its own pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag keeps the interrupt visible to the reading
                    // thread.
                    Thread.currentThread().interrupt();
                }
                return ShadowAudioRecord.AudioRecordSource.super.readInDirectBuffer(buffer, sizeInBytes, isBlocking);
            }
        });
    }

    @After
    public void tearDown() {
        // This static state would otherwise leak into the next test.
        ShadowOpenedCamera.refuseFocusAreas = false;
        ShadowCamera.clearCameraInfo();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void previewRunsOnTheCameraAndTheButtonsReachIt() throws Exception {
        // Largest first, as many cameras list them.
        backParameters.set("picture-size-values", "4032x3024,1920x1080,640x480");
        // setup only runs the lifecycle; no surface exists until createSurface below.
        ActivityController<LiveCameraActivity> controller =
                Robolectric.buildActivity(LiveCameraActivity.class).setup();
        final LiveCameraActivity activity = controller.get();
        final View background = activity.findViewById(R.id.camera_surface_bg);
        SurfaceHolder holder = createSurface(activity);

        // The back camera previews at the smallest size holding the 1072 x 592 output.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background.getVisibility() == View.VISIBLE;
            }
        });
        // Id 0, the back camera, is opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // 1920 x 1080 would also hold the output, but 1280 x 720 is the smaller of the two.
        assertEquals(1280, backParameters.getPreviewSize().width);
        assertEquals(720, backParameters.getPreviewSize().height);
        // The first listed, and largest, picture size is taken.
        assertEquals(4032, backParameters.getPictureSize().width);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, backParameters.getFlashMode());

        // Once the preview runs the view focuses on its centre.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(ShadowOpenedCamera.lastOpened).hasRequestedAutoFocus();
            }
        });
        Rect focusArea = backParameters.getFocusAreas().get(0).rect;
        // Camera focus areas use coordinates from -1000 to 1000 with 0,0 at the preview's centre,
        // so an area that contains 0,0 and is under 400 wide is a small area around the centre.
        assertTrue(focusArea.contains(0, 0));
        assertTrue(focusArea.width() < 400);
        // Answering the autofocus ends the pending focus so the tap can start a new one.
        shadowOf(ShadowOpenedCamera.lastOpened).invokeAutoFocusCallback(true, ShadowOpenedCamera.lastOpened);

        // A finger's tap focuses there, and a pinch zooms, through the window.
        touch(activity, MotionEvent.ACTION_DOWN, 40, 40);
        touch(activity, MotionEvent.ACTION_UP, 40, 40);
        // The tap at 40,40 lies near the window's corner, so its focus area no longer covers the
        // centre.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backParameters.getFocusAreas().get(0).rect.contains(0, 0);
            }
        });
        shadowOf(ShadowOpenedCamera.lastOpened).invokeAutoFocusCallback(true, ShadowOpenedCamera.lastOpened);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(activity, MotionEvent.ACTION_DOWN, 150, 180);
        // The second finger goes down as pointer index 1, packed into the action above
        // ACTION_POINTER_INDEX_SHIFT.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 180, 230, 280);
        // The fingers start about 128 pixels apart (80 by 100), then move to about 228 (140 by
        // 180) and about 456 (280 by 360), a spreading pinch that must raise the zoom above 0.
        touch(activity, MotionEvent.ACTION_MOVE, 110, 130, 250, 310);
        touch(activity, MotionEvent.ACTION_MOVE, 20, 20, 300, 380);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backParameters.getZoom() > 0;
            }
        });

        activity.findViewById(R.id.switch_Flash_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Camera.Parameters.FLASH_MODE_TORCH.equals(backParameters.getFlashMode());
            }
        });

        activity.findViewById(R.id.switch_camera_tv).performClick();
        // Switching reopens synchronously, so id 1 is already the last opened camera when the
        // click returns.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frontParameters.getPreviewSize().width == 1280;
            }
        });

        activity.findViewById(R.id.switch_beauty_tv).performClick();
        // The surface is destroyed before the turn, so the recreated screen starts without one.
        destroySurface(activity, holder);

        // The turn recreates the screen; one tap on the new one turns it back.
        activity.findViewById(R.id.orientation_tv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so controller.get() now returns a new one,
        // and its tap must request portrait.
        controller.configurationChange(landscape);
        controller.get().findViewById(R.id.orientation_tv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        controller.pause().stop().destroy();
    }

    @Test
    public void aGrantInTheDialogStartsThePreviewAndAMissingCameraSaysSo() throws Exception {
        // Only the back camera exists for this test.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Denied at setup, so the activity has to ask; the grant is then delivered as the dialog's
        // result with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        ActivityController<LiveCameraActivity> controller =
                Robolectric.buildActivity(LiveCameraActivity.class).setup();
        LiveCameraActivity activity = controller.get();
        final View background = activity.findViewById(R.id.camera_surface_bg);
        SurfaceHolder holder = createSurface(activity);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background.getVisibility() == View.VISIBLE;
            }
        });
        // The open is announced with a toast once the preview runs.
        assertTrue(ShadowToast.showedToast("摄像头打开成功"));

        // This device has no front camera.
        activity.findViewById(R.id.switch_camera_tv).performClick();
        // The failure toast carries the camera's unknown-error code.
        assertTrue(ShadowToast.showedToast("预览失败" + Camera.CAMERA_ERROR_UNKNOWN));
        destroySurface(activity, holder);
        controller.pause().stop().destroy();
    }

    @Test
    public void aFocusTheCameraRefusesStillLetsTheFlashOn() throws Exception {
        // The first focus request with areas will throw inside setParameters.
        ShadowOpenedCamera.refuseFocusAreas = true;
        ActivityController<LiveCameraActivity> controller =
                Robolectric.buildActivity(LiveCameraActivity.class).setup();
        LiveCameraActivity activity = controller.get();
        SurfaceHolder holder = createSurface(activity);

        // The focus on the centre, once the preview runs, is refused; the flash comes after it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowOpenedCamera.refuseFocusAreas;
            }
        });
        // The flash click must still reach the camera after that failure.
        activity.findViewById(R.id.switch_Flash_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Camera.Parameters.FLASH_MODE_TORCH.equals(backParameters.getFlashMode());
            }
        });
        destroySurface(activity, holder);
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewSurfaceWaitsForTheGrantAndKeepsTheCameraChosen() throws Exception {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        ActivityController<LiveCameraActivity> controller =
                Robolectric.buildActivity(LiveCameraActivity.class).setup();
        LiveCameraActivity activity = controller.get();
        final View background = activity.findViewById(R.id.camera_surface_bg);

        // The surface goes before the grant; the camera waits for the next one.
        destroySurface(activity, createSurface(activity));
        // Nulled so that any open after the grant would show here.
        ShadowOpenedCamera.lastOpened = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // No surface exists after the grant, so no camera is opened.
        assertNull(ShadowOpenedCamera.lastOpened);
        SurfaceHolder holder = createSurface(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The front camera chosen stays when the surface comes back.
        activity.findViewById(R.id.switch_camera_tv).performClick();
        destroySurface(activity, holder);
        // Reset again so the wait below sees the open caused by the new surface.
        ShadowOpenedCamera.lastOpened = null;
        holder = createSurface(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowOpenedCamera.lastOpened != null;
            }
        });
        // The front camera, id 1, is reopened rather than the default back one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        destroySurface(activity, holder);
        controller.pause().stop().destroy();
    }

    /**
     * Gives the camera view a surface of 1080 x 1920.
     */
    private static SurfaceHolder createSurface(LiveCameraActivity activity) {
        // The Surface is real, backed by a SurfaceTexture, so the camera code gets one it can use
        // and release; the fake holder returns it.
        final Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Each callback is told of creation and then of a 1080 x 1920 size change, the order a
        // real surface reports.
        for (SurfaceHolder.Callback callback : surfaceCallbacks(activity)) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        }
        return holder;
    }

    private static void destroySurface(LiveCameraActivity activity, SurfaceHolder holder) {
        for (SurfaceHolder.Callback callback : surfaceCallbacks(activity)) {
            callback.surfaceDestroyed(holder);
        }
        // Released after the callbacks, so none of them sees a freed surface.
        holder.getSurface().release();
    }

    private static Set<SurfaceHolder.Callback> surfaceCallbacks(LiveCameraActivity activity) {
        LiveCameraView cameraView = activity.findViewById(R.id.camera_surface);
        // The camera view's first child is taken to be its SurfaceView, and the shadow's fake
        // holder keeps the callbacks the view registered.
        SurfaceView surfaceView = (SurfaceView) cameraView.getChildAt(0);
        return shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks();
    }

    /**
     * A touch of one finger, or two, at window coordinates x, y pairs.
     */
    private static void touch(LiveCameraActivity activity, int action, float... xy) {
        // An odd trailing value is dropped; four values make two pointers, with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; metaState and buttonState are 0, precisions are
        // 1, the device is 0, there are no edge flags, the source is the touchscreen and there are
        // no flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatched through the activity so the window routes it to the view under the point, as
        // a real touch would be.
        activity.dispatchTouchEvent(event);
        // The event came from the pool, so it is recycled.
        event.recycle();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Camera.Parameters parametersOf(int id) {
        // Opening and releasing the camera yields the Parameters the shadow keeps for that id.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    /**
     * The camera works on its own thread and answers on the main looper.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to five seconds of wall time, idling the main looper before each check so
        // answers posted by the camera thread run.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // A last check after the timeout turns a miss into a failure with this message.
        assertTrue("condition not reached", condition.call());
    }
}
