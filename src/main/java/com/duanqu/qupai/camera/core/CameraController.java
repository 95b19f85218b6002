/*
 * Base for a camera backend. The constructor takes the camera and its config from an opened
 * CameraDevice and starts a dedicated camera thread. Subclasses send parameter changes through
 * submitRequest and stop the preview in close. Listeners are held in protected fields for
 * subclasses to call.
 */
package com.duanqu.qupai.camera.core;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.duanqu.qupai.camera.core.legacy.CameraDevice;
import com.duanqu.qupai.util.LooperUtils;

/**
 * 相机控制的基类。It owns the camera that CameraDevice opened and the thread the backend runs
 * camera calls on. Callbacks arrive on the looper of the thread that created the controller.
 */
public abstract class CameraController {

    public interface Callback {

        void onCameraOpened(CameraController controller);

        /**
         * The camera failed to start its preview or reported an error.
         */
        void onCameraError(CameraController controller);

        /**
         * Called after each parameter request has been applied to the running preview.
         */
        void onPreviewStarted(CameraController controller);
    }

    public interface FocusCallback {

        /**
         * area is null when the camera does not tell where it focuses.
         */
        void onFocusMoving(boolean moving, Rect area);
    }

    /**
     * Kept so release can hand the camera back; camera and config below are read from it once, in
     * the constructor.
     */
    protected final CameraDevice device;

    protected final Camera camera;

    protected final CameraConfig config;

    /**
     * Started here, so a subclass can bind handlers to its looper in its constructor.
     */
    protected final HandlerThread cameraThread = new HandlerThread("CameraThread");

    protected Callback callback;

    protected FocusCallback focusCallback;

    protected CameraController(CameraDevice device) {
        this.device = device;
        this.camera = device.getCamera();
        this.config = device.getConfig();
        cameraThread.start();
    }

    public CameraConfig getConfig() {
        return config;
    }

    public abstract void submitRequest(CaptureRequest request);

    /**
     * Stops the preview. The camera stays open until release.
     */
    public abstract void close();

    /**
     * Closes, then releases the camera on the camera thread once everything queued before has
     * run, and ends that thread.
     */
    public void release() {
        // close runs first, on the caller's thread, so the preview is stopped before the camera
        // release is queued on the camera thread.
        close();
        final Handler handler = new Handler(cameraThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                device.release();
            }
        });
        LooperUtils.quitHandlerLooper(handler);
    }
}
