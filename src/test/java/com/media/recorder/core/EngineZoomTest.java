/*
 * Robolectric test of how the recorder engine steps the camera zoom: it fakes one back camera
 * whose parameters offer zoom ratios 1x to 4x, slows the fake microphone, and registers a listener
 * that notes onPrepared. Setup waits for that callback, then each test calls setZoom and polls the
 * camera parameters until the expected zoom index appears. Camera callbacks arrive on the main
 * looper, so waitForZoom keeps running it between checks.
 */
package com.media.recorder.core;

import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineZoomTest {

    /**
     * Read back in waitForZoom to see which zoom index is in effect.
     */
    private Camera.Parameters parameters;
    private e engine;
    /**
     * Set by the listener's onPrepared and checked by waitForZoom.
     */
    private boolean prepared;
    private Surface surface;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Opened once only to obtain a parameters object, then released.
        Camera camera = Camera.open(0);
        parameters = camera.getParameters();
        camera.release();
        // Ratios are in hundredths, as Camera.Parameters reports them: index 0 is 1x and index 4
        // is 4x.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,300,400");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return ShadowAudioRecord.AudioRecordSource.super.readInDirectBuffer(buffer, sizeInBytes, isBlocking);
            }
        });

        engine = g.nf();
        engine.init(RuntimeEnvironment.getApplication());
        engine.a(new RecordListener() {
            @Override
            public void onProgress(int milliSecond) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onPrepared() {
                prepared = true;
            }

            @Override
            public void onSeek() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("camera-facing", Camera.CameraInfo.CAMERA_FACING_BACK);
        // The cap the tests expect: index 3, the 300 ratio, below the camera's own max of 4.
        params.put("max-zoom-level", 3);
        surface = new Surface(new SurfaceTexture(0));
        engine.a(params, surface);
        // Setup ends only once onPrepared has been called.
        waitForZoom(-1);
    }

    @After
    public void tearDown() {
        // Shadow state is cleared after the engine so the next test starts with no camera info or
        // audio source.
        engine.na();
        engine.reset();
        surface.release();
        ShadowCamera.clearCameraInfo();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pinchTakesTheLargestStepNotAboveTheZoom() throws Exception {
        // 1.8x lies between 150 and 200, so the largest ratio not above it is index 1.
        engine.setZoom(1.8f);
        waitForZoom(1);

        // 1.8 x 1.2 = 2.16 -> 200
        engine.setZoom(1.2f);
        waitForZoom(2);
    }

    @Test
    public void zoomStopsAtMaxZoomLevelAndAtOneX() throws Exception {
        // 10x is past the cap, so the zoom stops at index 3, not at the camera's index 4.
        engine.setZoom(10f);
        waitForZoom(3);

        // 0.01x would fall below 1x, so the zoom stops at index 0.
        engine.setZoom(0.01f);
        waitForZoom(0);
    }

    /**
     * -1 waits for the preview only. The camera works on its own thread and answers on the main
     * looper.
     */
    private void waitForZoom(int index) throws Exception {
        // Five seconds of wall time; the looper is run and the state checked every 10 ms.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (prepared && (index < 0 || parameters.getZoom() == index)) {
                return;
            }
            Thread.sleep(10);
        }
        // On timeout the message shows the index actually reached.
        assertTrue("zoom " + parameters.getZoom() + " is not " + index, false);
    }
}
