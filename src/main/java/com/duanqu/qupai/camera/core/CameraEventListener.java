/*
 * Receives preview configuration, frames, released frames and events from a camera, and supplies
 * the next frame buffer on request.
 */
package com.duanqu.qupai.camera.core;

import com.duanqu.qupai.frame.ByteSupplier;

public interface CameraEventListener {

    void onConfigChanged(int width, int height, int bufferSize);

    void onFrame(ByteSupplier data);

    void onEvent(Event event);

    void onFrameReleased(ByteSupplier data);

    ByteSupplier nextFrame();

    interface Event {

    }
}
