/*
 * Keeps a fixed number of listener-supplied buffers circulating through the camera's preview
 * callback. start sizes the frames and queues up to three buffers. Each onPreviewFrame passes the
 * filled buffer on and queues a replacement, and stop hands back whatever the camera still held.
 * All three share the object's lock, so a frame cannot be delivered while stop is returning
 * buffers.
 */
package com.duanqu.qupai.camera.core.legacy;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.duanqu.qupai.camera.core.CameraEventListener;
import com.duanqu.qupai.camera.core.CameraParameters;
import com.duanqu.qupai.frame.ByteSupplier;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 预览帧的缓冲泵。The listener hands out the buffers (nextFrame); each one goes to the camera,
 * comes back filled through onFrame, and is replaced by the next buffer the listener hands out.
 * Buffers the camera still holds at stop are returned through onFrameReleased.
 */
final class PreviewHelper implements Camera.PreviewCallback {

    /**
     * Buffers queued in the camera at a time.
     */
    private static final int BUFFER_COUNT = 3;

    private final Camera camera;
    private final CameraEventListener listener;
    private final CameraParameters settings;

    /**
     * Buffers handed to the camera, by identity of their byte arrays.
     */
    private final Map<byte[], ByteSupplier> queued = new IdentityHashMap<byte[], ByteSupplier>();

    private boolean running;

    PreviewHelper(Camera camera, CameraEventListener listener, CameraParameters settings) {
        this.camera = camera;
        this.listener = listener;
        this.settings = settings;
    }

    /**
     * Call before Camera.startPreview. Preview data is NV21, 12 bits a pixel.
     */
    synchronized void start() {
        final int width = settings.previewWidth;
        final int height = settings.previewHeight;
        // NV21 uses 12 bits a pixel, so 640 by 480 gives 307200 pixels times 12 over 8, which is
        // 460800 bytes.
        final int bufferSize = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        listener.onConfigChanged(width, height, bufferSize);

        running = true;
        camera.setPreviewCallbackWithBuffer(this);
        for (int i = 0; i < BUFFER_COUNT; i++) {
            // Queuing stops at the first null from the listener, so the camera may get fewer than
            // BUFFER_COUNT buffers.
            if (!queueNextFrame()) {
                break;
            }
        }
    }

    synchronized void stop() {
        running = false;
        // The callback is detached before the buffers are handed back, so the camera no longer
        // calls this helper with them.
        camera.setPreviewCallbackWithBuffer(null);
        for (ByteSupplier frame : queued.values()) {
            listener.onFrameReleased(frame);
        }
        queued.clear();
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        // The buffer is removed before the checks, so the map never keeps a buffer the camera has
        // already returned.
        final ByteSupplier frame = queued.remove(data);
        // A frame after stop, or a buffer this helper did not queue, is not delivered.
        if (!running || frame == null) {
            return;
        }
        listener.onFrame(frame);
        queueNextFrame();
    }

    private boolean queueNextFrame() {
        final ByteSupplier frame = listener.nextFrame();
        if (frame == null) {
            return false;
        }
        final byte[] bytes = frame.getBytes();
        queued.put(bytes, frame);
        camera.addCallbackBuffer(bytes);
        return true;
    }
}
