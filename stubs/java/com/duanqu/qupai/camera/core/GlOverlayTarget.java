package com.duanqu.qupai.camera.core;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.duanqu.qupai.frame.ByteSupplier;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the recording library's GL overlay target: the GPU side that takes the camera
 * texture and draws it into every attached output surface (the screen, the encoder's input)
 * through EGL window surfaces. There is no GPU or EGL here. The camera still gets the
 * SurfaceTexture it would write into, and its preview buffers (through the legacy PreviewHelper,
 * this being a CameraEventListener) stand for the texture updates: each buffer is one frame,
 * "drawn" to every output whose renderer takes it, which calls that renderer's frame listener as a
 * real draw would.
 */
public class GlOverlayTarget implements CameraEventListener {

    private final CopyOnWriteArrayList<Output> outputs = new CopyOnWriteArrayList<Output>();
    private final SurfaceTexture inputTexture = new SurfaceTexture(0);
    private final ArrayDeque<ByteSupplier> freeFrames = new ArrayDeque<ByteSupplier>();
    private int frameSize;

    private static final class Output {
        final Surface surface;
        final GlRenderer renderer = new GlRenderer();

        Output(Surface surface) {
            this.surface = surface;
        }
    }

    private static final class Frame implements ByteSupplier {
        private final byte[] bytes;

        Frame(int size) {
            bytes = new byte[size];
        }

        @Override
        public byte[] getBytes() {
            return bytes;
        }
    }

    /**
     * The texture the camera's preview goes into.
     */
    public SurfaceTexture getInputTexture() {
        return inputTexture;
    }

    public GlRenderer createRenderer(Surface surface) {
        final Output output = new Output(surface);
        outputs.add(output);
        return output.renderer;
    }

    public void detachSurface(Surface surface) {
        for (Output output : outputs) {
            if (output.surface == surface) {
                outputs.remove(output);
            }
        }
    }

    public void release() {
        outputs.clear();
        inputTexture.release();
    }

    @Override
    public synchronized void onConfigChanged(int width, int height, int bufferSize) {
        frameSize = bufferSize;
        freeFrames.clear();
    }

    @Override
    public void onFrame(ByteSupplier data) {
        final long now = System.nanoTime();
        for (Output output : outputs) {
            final GlRenderer.FrameListener listener = output.renderer.getFrameListener();
            if (output.renderer.acceptFrame(now) && listener != null) {
                listener.onFrame();
            }
        }
        recycle(data);
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public void onFrameReleased(ByteSupplier data) {
        recycle(data);
    }

    @Override
    public synchronized ByteSupplier nextFrame() {
        final ByteSupplier frame = freeFrames.poll();
        return frame != null ? frame : new Frame(frameSize);
    }

    private synchronized void recycle(ByteSupplier frame) {
        // Buffers of an earlier size are dropped.
        if (frame.getBytes().length == frameSize) {
            freeFrames.add(frame);
        }
    }
}
