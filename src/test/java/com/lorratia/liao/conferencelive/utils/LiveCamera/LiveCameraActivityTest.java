package com.lorratia.liao.conferencelive.utils.LiveCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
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

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveCameraActivityTest.ShadowOpenedCamera.class)
public class LiveCameraActivityTest {

    /**
     * The shadow camera, keeping the last one opened so its autofocus can be answered.
     */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        static Camera lastOpened;

        @Implementation
        protected static Camera open(int cameraId) {
            lastOpened = ShadowCamera.open(cameraId);
            return lastOpened;
        }
    }

    private Camera.Parameters backParameters;
    private Camera.Parameters frontParameters;

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The shadow camera keeps one Parameters object per id across opens.
        backParameters = parametersOf(0);
        shadowOf(backParameters).addSupportedPreviewSize(1280, 720);
        shadowOf(backParameters).addSupportedPreviewSize(1920, 1080);
        shadowOf(backParameters).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        frontParameters = parametersOf(1);
        shadowOf(frontParameters).addSupportedPreviewSize(1280, 720);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A microphone delivers its buffers at its own pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return ShadowAudioRecord.AudioRecordSource.super.readInDirectBuffer(buffer, sizeInBytes, isBlocking);
            }
        });
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void previewRunsOnTheCameraAndTheButtonsReachIt() throws Exception {
        ActivityController<LiveCameraActivity> controller =
                Robolectric.buildActivity(LiveCameraActivity.class).setup();
        final LiveCameraActivity activity = controller.get();
        LiveCameraView cameraView = activity.findViewById(R.id.camera_surface);
        final View background = activity.findViewById(R.id.camera_surface_bg);
        SurfaceView surfaceView = (SurfaceView) cameraView.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder fakeHolder = shadowOf(surfaceView).getFakeSurfaceHolder();
        final Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        for (SurfaceHolder.Callback callback : fakeHolder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        }

        // The back camera previews at the smallest size holding the 1072 x 592 output.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1280, backParameters.getPreviewSize().width);
        assertEquals(720, backParameters.getPreviewSize().height);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, backParameters.getFlashMode());

        // Once the preview runs the view focuses on its centre.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(ShadowOpenedCamera.lastOpened).hasRequestedAutoFocus();
            }
        });
        Rect focusArea = backParameters.getFocusAreas().get(0).rect;
        assertTrue(focusArea.contains(0, 0));
        assertTrue(focusArea.width() < 400);
        shadowOf(ShadowOpenedCamera.lastOpened).invokeAutoFocusCallback(true, ShadowOpenedCamera.lastOpened);

        activity.findViewById(R.id.switch_Flash_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Camera.Parameters.FLASH_MODE_TORCH.equals(backParameters.getFlashMode());
            }
        });

        activity.findViewById(R.id.switch_camera_tv).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frontParameters.getPreviewSize().width == 1280;
            }
        });

        activity.findViewById(R.id.switch_beauty_tv).performClick();
        activity.findViewById(R.id.orientation_tv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        for (SurfaceHolder.Callback callback : fakeHolder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        controller.pause().stop().destroy();
        surface.release();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Camera.Parameters parametersOf(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    /**
     * The camera works on its own thread and answers on the main looper.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }
}
