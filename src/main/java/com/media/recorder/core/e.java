/*
 * Coordinates a camera controller, a GL overlay renderer, a render pipeline and an audio encoder.
 * a(params, surface) builds the renderer on the surface, and openCamera then chooses sizes, builds
 * a RecordConfig and creates the controller, whose callbacks go to cameraCallback. cy and cz
 * change the flags, which applyFlags pushes to the config, the pipeline mode and the camera's
 * flash. setZoom, g and mZ act on the open camera through requests. Errors go to ErrorListener,
 * and library events are re-posted to the main thread. A non-null camera marks an open session.
 */
package com.media.recorder.core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.duanqu.qupai.camera.core.CameraConfig;
import com.duanqu.qupai.camera.core.CameraController;
import com.duanqu.qupai.camera.core.CameraParameters;
import com.duanqu.qupai.camera.core.CameraSize;
import com.duanqu.qupai.camera.core.CaptureRequest;
import com.duanqu.qupai.camera.core.GlOverlayTarget;
import com.duanqu.qupai.camera.core.GlRenderer;
import com.duanqu.qupai.camera.core.PreviewTransform;
import com.duanqu.qupai.camera.core.SizeSelector;
import com.duanqu.qupai.camera.core.legacy.CameraDevice;
import com.duanqu.qupai.capture.AudioStreamController;
import com.duanqu.qupai.logger.dispatch.EventHub;
import com.duanqu.qupai.logger.dispatch.EventListener;
import com.duanqu.qupai.render.RenderPipeline;
import com.media.recorder.util.MapUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * 直播录制引擎。Call init, set the listeners and flags, then a(params, surface) opens the camera
 * facing params' "camera-facing", starts its preview into the surface and opens the microphone;
 * RecordListener.onFinish follows once the camera has opened, onPrepared once the preview runs and
 * onProgress(code) when the preview cannot start. na() stops the capture and reset()
 * releases the camera and the surface, so a new surface starts again with a(params, surface).
 * Every call and callback is on the main thread.
 */
public class e {

    /**
     * Feature flags for cy and cz.
     */
    private static final int FLAG_BEAUTY = 1;
    /**
     * Bit that turns the torch on in submitParameters.
     */
    private static final int FLAG_FLASH = 8;

    /**
     * Error code for a camera that cannot be opened or fails.
     */
    private static final int ERROR_CAMERA = Camera.CAMERA_ERROR_UNKNOWN;

    /**
     * EventHub events that are errors: the microphone did not start, or a read failed.
     */
    private static final int EVENT_AUDIO_START_FAILED = 16;
    /**
     * Only these two event codes are errors; every other event goes to StateListener.
     */
    private static final int EVENT_AUDIO_READ_FAILED = 25;

    private Context context;
    private Handler mainHandler;
    /**
     * Bit set of the FLAG_ values. It outlives camera sessions and is copied into each new config.
     */
    private int flags;

    private RecordListener recordListener;
    private StateListener stateListener;
    private ErrorListener errorListener;

    /**
     * Kept so that every openCamera, including after mZ, builds its config from the same map.
     */
    private Map<String, Object> params;
    private Surface surface;
    /**
     * A Camera.CameraInfo facing value: set from params in a(), flipped by mZ.
     */
    private int cameraFacing;
    /**
     * Zero until setPreviewSize is called.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Rebuilt on every openCamera.
     */
    private RecordConfig config;
    private CameraDevice device;
    /**
     * Callbacks compare against this controller, so callbacks from a released one are ignored.
     */
    private CameraController camera;
    /**
     * From the last opened device; closeCamera leaves it in place.
     */
    private CameraConfig capabilities;
    private CameraParameters settings;
    /**
     * Maps between the displayed preview and the camera's own frame; openCamera refreshes it for
     * each camera.
     */
    private final PreviewTransform previewTransform = new PreviewTransform();
    private boolean prepared;
    private float zoom = 1f;
    /**
     * Index into capabilities.zoomRatios that the camera was last sent; openCamera resets it to 0.
     */
    private int zoomIndex;

    private RenderPipeline renderPipeline;
    private GlOverlayTarget overlayTarget;
    private GlRenderer previewRenderer;
    /**
     * Non-null while the encoder runs; it survives reset and camera switches, and only na() stops
     * it.
     */
    private AudioStreamController audioController;

    private final CameraController.Callback cameraCallback = new CameraController.Callback() {
        @Override
        public void onCameraOpened(CameraController controller) {
            // Flags set before the camera opened reach it through this submitParameters.
            if (controller == camera) {
                // Flash and zoom go in as one request; the camera reports onPreviewStarted after
                // applying it.
                submitParameters();
                if (recordListener != null) {
                    recordListener.onFinish();
                }
            }
        }

        @Override
        public void onCameraError(CameraController controller) {
            if (controller == camera) {
                // Reports the failure to both listeners.
                notifyPreviewFailed();
            }
        }

        @Override
        public void onPreviewStarted(CameraController controller) {
            // Every applied request reports here; only the first of a camera's session counts.
            if (controller == camera && !prepared) {
                prepared = true;
                if (recordListener != null) {
                    recordListener.onPrepared();
                }
            }
        }
    };

    /**
     * Library events arrive on the thread that raised them.
     */
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(final int event, Bundle values) {
            // Re-posted to the main thread, so listeners only ever run there; event is final so
            // the Runnable can capture it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (event == EVENT_AUDIO_START_FAILED || event == EVENT_AUDIO_READ_FAILED) {
                        notifyError(event);
                    } else if (stateListener != null) {
                        stateListener.onStatus(event);
                    }
                }
            });
        }
    };

    public void init(Context context) {
        // The application context is kept, so no activity is held; displayOrientation uses it for
        // the WindowManager.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        renderPipeline = new RenderPipeline(this.context.getAssets());
        EventHub.getInstance().setListener(eventListener);
    }

    /**
     * 打开功能：1 美颜, 8 闪光灯.
     */
    public void cy(int flag) {
        // Bits accumulate: from 0, cy(1) then cy(8) gives 9, and cz(8) then leaves 1.
        flags |= flag;
        // Also safe before a camera is open: the stored flags reach the next camera through
        // openCamera and onCameraOpened.
        applyFlags();
    }

    /**
     * 关闭功能，same values as cy.
     */
    public void cz(int flag) {
        flags &= ~flag;
        applyFlags();
    }

    public void a(RecordListener listener) {
        this.recordListener = listener;
    }

    public void a(StateListener listener) {
        this.stateListener = listener;
    }

    public void a(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * 开始预览。A repeat call with the surface already in use does nothing; another surface
     * restarts the preview on it.
     */
    public void a(Map<String, Object> params, Surface surface) {
        // Same surface with an open camera: nothing to do.
        if (camera != null && surface == this.surface) {
            return;
        }
        if (camera != null) {
            // A different surface: the old camera and overlay are released before building on the
            // new one.
            reset();
        }
        this.params = params;
        this.surface = surface;
        // Any value under "camera-facing" must be an Integer for this cast.
        cameraFacing = (Integer) MapUtils.getOrDefault(params, "camera-facing",
                Camera.CameraInfo.CAMERA_FACING_BACK);

        // Built before openCamera, which sets the renderer's frame rate and hands overlayTarget to
        // the controller.
        overlayTarget = new GlOverlayTarget();
        previewRenderer = overlayTarget.createRenderer(surface);
        // Uses the size from setPreviewSize, still 0 if it has not been called; a later call
        // updates the renderer.
        previewRenderer.setOutputSize(viewWidth, viewHeight);
        previewRenderer.setEnabled(true);
        previewRenderer.setVisible(true);

        // openCamera has already reported the failure; the renderer stays and audio is not
        // started.
        if (!openCamera()) {
            return;
        }
        // The encoder is started only once: a later a() on a new surface keeps it, and after na()
        // the next a() starts a new one.
        if (audioController == null) {
            startAudio();
        }
    }

    /**
     * Size of the view showing the preview; taps and the screen output use it.
     */
    public void setPreviewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Null before a() and after reset; the stored size then applies at the next a().
        if (previewRenderer != null) {
            previewRenderer.setOutputSize(width, height);
        }
    }

    /**
     * Multiplies the zoom by scale, between 1x and the smaller of the camera's largest ratio and
     * max-zoom-level. The camera gets the largest zoom step not above that.
     */
    public void setZoom(float scale) {
        // capabilities is always set when camera is non-null, since openCamera assigns it before
        // creating the controller.
        if (camera == null || !capabilities.isZoomSupported()) {
            return;
        }
        final int[] ratios = capabilities.zoomRatios;
        // Zoom ratios are hundredths and ascending: ratios ending in 400 with a maxZoomLevel of 3
        // give a limit of 3.0.
        final float maxZoom = Math.min(config.maxZoomLevel, ratios[ratios.length - 1] / 100f);
        // Pinch factors multiply: 1.5 then 1.5 gives 2.25, clamped to the limit.
        zoom = Math.max(1f, Math.min(maxZoom, zoom * scale));
        int index = 0;
        // Picks the highest ratio not above the zoom: ratios [100, 150, 200, 300] at zoom 1.8
        // (180) give index 1.
        while (index + 1 < ratios.length && ratios[index + 1] <= zoom * 100) {
            index++;
        }
        // A request goes out only when the step changes, so small pinch movements send nothing.
        if (index != zoomIndex) {
            zoomIndex = index;
            submitParameters();
        }
    }

    /**
     * 对焦。x and y are 0..1 across the view; the camera focuses and meters on a square a fifth of
     * the preview's shorter side around that point.
     */
    public void g(float x, float y) {
        if (camera == null) {
            return;
        }
        // Sizes as displayed, after rotation.
        final int width = previewTransform.getOrientedWidth();
        final int height = previewTransform.getOrientedHeight();
        // Half of a fifth of the shorter side: a 720 × 1280 preview gives 72, a 144-px square.
        final float half = Math.min(width, height) / 10f;
        // Clamped so the square stays inside the preview: x = 0 gives a centre of 72, not 0.
        final float centerX = Math.max(half, Math.min(width - half, x * width));
        final float centerY = Math.max(half, Math.min(height - half, y * height));
        final RectF rect = new RectF(centerX - half, centerY - half, centerX + half, centerY + half);
        // Back to the camera's own (unrotated, unmirrored) preview data, then to its -1000..1000
        // area coordinates.
        previewTransform.mapRect(rect);
        // toAreaCoordinate maps each preview pixel range onto −1000..1000.
        final Rect area = new Rect(
                toAreaCoordinate(rect.left, settings.previewWidth),
                toAreaCoordinate(rect.top, settings.previewHeight),
                toAreaCoordinate(rect.right, settings.previewWidth),
                toAreaCoordinate(rect.bottom, settings.previewHeight));

        final CaptureRequest.Builder builder = new CaptureRequest.Builder();
        builder.setKey(4);
        builder.setFocusArea(area);
        builder.setMeteringArea(area);
        // A one-off request carrying only the focus and metering area.
        camera.submitRequest(builder.buildDefault());
    }

    /**
     * 切换前后摄像头; a running preview moves to the other camera.
     */
    public void mZ() {
        // Front becomes back; back, or any other value, becomes front.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera != null) {
            // Reopens with the same overlay and params. That builds a new config, resets the zoom
            // and makes onPrepared fire again; if opening fails, camera stays null.
            closeCamera();
            openCamera();
        }
    }

    /**
     * 停止采集: the microphone and its encoder.
     */
    public void na() {
        if (audioController != null) {
            audioController.stop();
            // Nulled, so the next a() starts a new encoder.
            audioController = null;
        }
    }

    /**
     * 释放预览: the camera and the surface.
     */
    public void reset() {
        // The audio encoder is left running; na() stops it.
        closeCamera();
        if (overlayTarget != null) {
            overlayTarget.release();
            overlayTarget = null;
            // The renderer belongs to overlayTarget and goes with it.
            previewRenderer = null;
        }
        // Cleared, so the next a(), even with the same surface, does the full setup.
        surface = null;
    }

    private boolean openCamera() {
        final int id = CameraDevice.findCamera(cameraFacing);
        // A negative id means no camera faces that way.
        if (id < 0) {
            notifyPreviewFailed();
            return false;
        }
        try {
            device = CameraDevice.open(id);
        } catch (RuntimeException ex) {
            Log.e("RecorderEngine", "camera " + id + " cannot be opened", ex);
            notifyPreviewFailed();
            return false;
        }
        capabilities = device.getConfig();

        // The preview the camera prefers for video sets the aspect ratio of the output.
        final CameraSize[] sizes = capabilities.previewSizes;
        // The last entry is taken as the largest; it is the fallback for both the reference size
        // and the preview size.
        final CameraSize largest = sizes[sizes.length - 1];
        final CameraSize reference = capabilities.preferredPreviewSize != null
                ? capabilities.preferredPreviewSize : largest;
        final Size inputSize = new Size();
        inputSize.setWidth(reference.width);
        inputSize.setHeight(reference.height);
        // The config depends on params, the reference size and the camera id, so it is rebuilt for
        // every camera.
        config = RecordConfig.fromMap(params, inputSize, id);
        config.flags = flags;

        final Size videoSize = config.getVideoSize();
        // A preview size chosen for the video size and display rotation; with none found, the
        // largest is used.
        CameraSize previewSize = new SizeSelector(true).selectSize(capabilities,
                videoSize.getWidth(), videoSize.getHeight(), config.getDisplayRotation());
        if (previewSize == null) {
            previewSize = largest;
        }

        settings = new CameraParameters();
        settings.previewWidth = previewSize.width;
        settings.previewHeight = previewSize.height;
        // The picture size is set only when the camera reports one.
        if (capabilities.pictureSize != null) {
            settings.pictureWidth = capabilities.pictureSize.width;
            settings.pictureHeight = capabilities.pictureSize.height;
        }
        settings.orientation = displayOrientation();
        settings.frameRate = config.getFrameRate();
        settings.focusMode = config.getFocusMode();
        settings.mirror = capabilities.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Each camera starts unzoomed, and the request sent from onCameraOpened carries index 0.
        zoom = 1f;
        zoomIndex = 0;

        // Set before the controller exists, so g() always maps taps with this camera's geometry.
        previewTransform.setConfig(capabilities);
        previewTransform.setRotation(settings.orientation);
        previewTransform.setPreviewSize(settings.previewWidth, settings.previewHeight);
        previewTransform.update();

        // Reset before the controller is created, so the first onPreviewStarted of this session
        // reports onPrepared.
        prepared = false;
        previewRenderer.setMaxFrameRate(config.getFrameRate());
        // The controller feeds overlayTarget and its input texture, and reports to cameraCallback.
        camera = device.createController(
                Arrays.asList(overlayTarget, overlayTarget.getInputTexture()), settings, cameraCallback);
        return true;
    }

    private void closeCamera() {
        if (camera != null) {
            // capabilities, settings and config stay as they are; only the controller and the
            // device are dropped.
            camera.release();
            camera = null;
            device = null;
        }
    }

    private void startAudio() {
        final AudioStreamController controller = new AudioStreamController(null);
        try {
            // startAudio only runs after openCamera has succeeded, so config is set here.
            controller.startEncoding(config.getAudioSampleRate(), config.getAudioBitrate(), false);
        } catch (RuntimeException ex) {
            Log.e("RecorderEngine", "audio encoder cannot be started", ex);
            // Reported with the same code as the matching library event, so listeners see one code
            // for both.
            notifyError(EVENT_AUDIO_START_FAILED);
            return;
        }
        audioController = controller;
    }

    private void applyFlags() {
        // Null before the first camera opens; openCamera copies the flags in any case.
        if (config != null) {
            config.flags = flags;
        }
        if (renderPipeline != null) {
            // Mode 1 runs the blur and skin passes.
            renderPipeline.setMode((flags & FLAG_BEAUTY) != 0 ? 1 : 0);
        }
        if (camera != null) {
            // The flash change reaches a running camera at once.
            submitParameters();
        }
    }

    /**
     * Flash and zoom as one parameter request. A flash mode the camera lacks is left out.
     */
    private void submitParameters() {
        // Torch mode keeps the light on continuously while recording, rather than firing only for
        // a still picture.
        final String flashMode = (flags & FLAG_FLASH) != 0
                ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        final CaptureRequest.Builder builder = new CaptureRequest.Builder();
        builder.setKey(1);
        // flashModes lists what the camera supports.
        builder.setFlashMode(Arrays.asList(capabilities.flashModes).contains(flashMode) ? flashMode : null);
        // Zoom is sent as an index into zoomRatios, not as a ratio.
        builder.setZoom(zoomIndex);
        camera.submitRequest(builder.buildDefault());
    }

    /**
     * Camera display orientation for the current screen rotation; front cameras are mirrored,
     * so their rotation runs the other way.
     */
    private int displayOrientation() {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation gives 0..3, one per quarter turn, so multiplying by 90 gives degrees.
        final int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (capabilities.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera with orientation 270 gives 90 at rotation 0 and 0 at rotation 90.
            return (360 - (capabilities.orientation + degrees) % 360) % 360;
        }
        // A back camera with orientation 90 gives 90 at rotation 0 and 0 at rotation 90.
        return (capabilities.orientation - degrees + 360) % 360;
    }

    private static int toAreaCoordinate(float value, int size) {
        // For a size of 1280: 0 gives −1000, 640 gives 0 and 1280 gives 1000; values beyond are
        // clamped.
        return Math.max(-1000, Math.min(1000, Math.round(value * 2000f / size) - 1000));
    }

    private void notifyPreviewFailed() {
        // The ErrorListener hears the failure first, then the RecordListener.
        notifyError(ERROR_CAMERA);
        if (recordListener != null) {
            recordListener.onProgress(ERROR_CAMERA);
        }
    }

    private void notifyError(int code) {
        if (errorListener != null) {
            // Without a listener the error is dropped.
            errorListener.onError(code);
        }
    }
}
