package com.duanqu.qupai.camera.core;

import com.duanqu.qupai.encoder.VideoEncoder;

/**
 * Stand-in for the recording library's GL renderer, which draws the camera texture into one output
 * surface on the GPU. There is no GPU here: this keeps the renderer's settings, and GlOverlayTarget
 * asks it whether a frame is to be drawn (enabled, visible, not faster than the maximum frame
 * rate); a drawn frame reaches the frame listener as a real draw would.
 */
public class GlRenderer {

    public interface FrameListener {
        void onFrame();
    }

    private FrameListener frameListener;
    private boolean enabled;
    private boolean visible;
    private int outputWidth;
    private int outputHeight;
    private int minFrameRate;
    private int maxFrameRate;
    private String tag;
    private int modeFlags;
    private long lastFrameNs;

    public FrameListener getFrameListener() {
        return frameListener;
    }

    /**
     * The encoder receives a frame call for every frame drawn into its input surface.
     */
    public void setVideoEncoder(VideoEncoder encoder) {
        this.frameListener = encoder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * Kept only: a GPU renderer repeats the last frame to hold this rate, which needs its timer.
     */
    public void setMinFrameRate(int minFrameRate) {
        this.minFrameRate = minFrameRate;
    }

    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setModeFlags(int modeFlags) {
        this.modeFlags = modeFlags;
    }

    public int getModeFlags() {
        return modeFlags;
    }

    /**
     * Whether a camera frame arriving at nowNs is drawn; frames closer than 1/maxFrameRate to the
     * last drawn one are skipped.
     */
    synchronized boolean acceptFrame(long nowNs) {
        if (!enabled || !visible) {
            return false;
        }
        if (maxFrameRate > 0 && lastFrameNs != 0 && nowNs - lastFrameNs < 1000000000L / maxFrameRate) {
            return false;
        }
        lastFrameNs = nowNs;
        return true;
    }
}
