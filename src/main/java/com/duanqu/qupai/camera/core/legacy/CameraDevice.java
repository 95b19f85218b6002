/*
 * Opens an android.hardware.Camera by id and bundles it with a CameraConfig read from its
 * CameraInfo and current parameters. open and findCamera are the entry points, and the device then
 * builds its controller. applySettings is the shared step that copies a CameraParameters request
 * onto Camera.Parameters, skipping what the hardware does not list. The device owns the Camera
 * until release.
 */
package com.duanqu.qupai.camera.core.legacy;

import android.hardware.Camera;

import com.duanqu.qupai.camera.core.CameraConfig;
import com.duanqu.qupai.camera.core.CameraController;
import com.duanqu.qupai.camera.core.CameraParameters;

import java.util.List;

/**
 * 一个打开的相机（android.hardware.Camera）及其能力。It creates the LegacyCamera controller that
 * runs the preview and releases the camera at the end.
 */
public final class CameraDevice {

    private final int id;
    private final Camera camera;
    private final CameraConfig config;

    private CameraDevice(int id, Camera camera, CameraConfig config) {
        this.id = id;
        this.camera = camera;
        this.config = config;
    }

    /**
     * Throws RuntimeException, as Camera.open does, when the camera cannot be opened.
     */
    public static CameraDevice open(int id) {
        // When Camera.open throws, no CameraDevice is created, so the caller has nothing to
        // release.
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        final Camera camera = Camera.open(id);
        final CameraConfig config = new ParamCapabilities(id,
                new ParamCapabilities(id, info), camera.getParameters());
        return new CameraDevice(id, camera, config);
    }

    /**
     * 按朝向查找摄像头，returns -1 when no camera faces that way.
     */
    public static int findCamera(int facing) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        // The first match wins: with camera 0 facing back and camera 1 facing front,
        // findCamera(CAMERA_FACING_FRONT) returns 1. The one info object is reused for each id.
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public int getId() {
        return id;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraConfig getConfig() {
        return config;
    }

    /**
     * Must be called on a thread with a Looper; the callback runs on it. The preview starts at
     * once on the controller's camera thread.
     */
    public CameraController createController(List<?> services, CameraParameters settings,
                                             CameraController.Callback callback) {
        return new LegacyCamera(services, settings, callback, this);
    }

    public void release() {
        camera.release();
    }

    /**
     * Writes the requested settings into params. Values the camera does not list as supported are
     * left as they are, since setParameters rejects them.
     */
    static void applySettings(Camera.Parameters params, CameraParameters settings) {
        // The preview size is written unchecked, unlike the optional values below.
        params.setPreviewSize(settings.previewWidth, settings.previewHeight);
        // A picture size of zero or less in either dimension keeps the camera's current picture
        // size.
        if (settings.pictureWidth > 0 && settings.pictureHeight > 0) {
            params.setPictureSize(settings.pictureWidth, settings.pictureHeight);
        }
        params.setJpegQuality(settings.jpegQuality);

        final List<Integer> frameRates = params.getSupportedPreviewFrameRates();
        // Each supported list may be null, and a null list leaves the value as it is. A frame rate
        // of 30 is applied only when 30 is in the list.
        if (frameRates != null && frameRates.contains(settings.frameRate)) {
            params.setPreviewFrameRate(settings.frameRate);
        }

        final List<String> focusModes = params.getSupportedFocusModes();
        if (settings.focusMode != null && focusModes != null && focusModes.contains(settings.focusMode)) {
            params.setFocusMode(settings.focusMode);
        }

        if (params.isZoomSupported()) {
            // The requested level is capped at the camera's maximum: a request of 40 on a camera
            // whose maximum is 30 sets 30.
            params.setZoom(Math.min(settings.zoomLevel, params.getMaxZoom()));
        }
    }
}
