/*
 * Encodes frames drawn onto a MediaCodec input surface as AVC and writes them through a
 * PacketWriter. configure builds the encoder and starts its CodecWrapper. Each rendered frame
 * calls onFrame, which pushes a capture time into Timestamps, and each encoded output pops one in
 * handleFrame, so the two stay paired in order. start and stop bracket a recording, and stop
 * blocks until written and skipped frames match the submitted ones and minFrames is reached;
 * handleFrame wakes it. The counters and the recording flag are guarded by the encoder's monitor.
 */
package com.duanqu.qupai.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.duanqu.qupai.codec.CodecWrapper;
import com.duanqu.qupai.codec.Timestamps;
import com.duanqu.qupai.camera.core.GlOverlayTarget;
import com.duanqu.qupai.camera.core.GlRenderer;
import com.duanqu.qupai.logger.data.collect.DataCollector;
import com.duanqu.qupai.logger.data.collect.DataCollector2;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.util.ThreadHelper;
import com.duanqu.qupai.util.Transfer;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoder implements GlRenderer.FrameListener, Transfer {

    /**
     * Holds the latest codec-config payload, replaced on each config buffer and handed to
     * writeVideoConfig before every packet.
     */
    private byte[] configData = null;

    private PacketWriter packetWriter = null;

    private Surface mSurface;

    /**
     * Recording start in microseconds, subtracted from System.nanoTime()/1000 to give each frame's
     * timestamp.
     */
    private long mStartTime = 0;
    private long durationMs = 0;
    /**
     * A value of 0 turns off the maximum-duration check in onFrame.
     */
    private long maxDuration = 0;
    private long frameIntervalMs = 33;
    private boolean reachedMax = false;

    private final int minFrames;
    /**
     * submittedFrames counts frames accepted in onFrame, frameCount counts packets written and
     * skippedFrames counts leading non-key frames dropped; output has caught up once skippedFrames
     * plus frameCount reaches submittedFrames.
     */
    private int skippedFrames;
    private int submittedFrames;
    private int frameCount;

    private CodecWrapper codecWrapper;
    private MediaFormat format;

    private StartListener startListener;

    private GlRenderer overlay;
    private boolean recording;

    private Transfer.Listener listener;
    private DataCollector2 stats = new DataCollector2();

    public VideoEncoder(final int minFrames) {
        this.minFrames = minFrames;
        this.listener = null;
        this.startListener = null;
    }

    public void setListener(Listener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }
    private final Timestamps timestamps = new Timestamps();
    public VideoEncoder() {
        this(0);
    }

    public interface StartListener {
        void onEncoderReady();
    }

    private class OutputHandler extends CodecWrapper.OutputListener {
        @Override
        protected void onOutputBuffer(int bufferIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                final byte[]    ignore=new byte[buffer.position()];
                buffer.get(ignore);
                // Config output is stored rather than written, and it does not count toward frames
                // or stats.
                storeConfig(bufferInfo,buffer);
            }
            else{
                // Adds elapsed time to the stats only when the clock is past the collector's
                // start, and always adds one frame and the payload size.
                final long takeTime = System.currentTimeMillis();
                final long startTime = DataCollector.getInstance().getStartTime();
                if (takeTime > startTime)
                    stats.addElapsedTime(takeTime - startTime);
                stats.addFrameCount(1);
                stats.addByteCount(bufferInfo.size);
                handleFrame(bufferInfo,buffer);
            }
            // Every output buffer, config or frame, goes back to the codec, including frames that
            // handleFrame drops.
            codecWrapper.releaseOutput(bufferIndex);
        }
        @Override
        protected void onEndOfStream() {
        }
    }
    public boolean configure(
            int width, int height, int frameRate, int bitRate, int keyFrameInterval) {
        Log.i("MediaCodecRecorder", "Media codec recorder resolution is "
                + width + "/" + height
                + ", frame rate is " + frameRate
                + ", bit rate is " + bitRate);
        MediaCodec codec;
        try {
            // Creating the AVC encoder can fail, and then this returns false and leaves the
            // encoder unconfigured.
            codec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            Log.e("MediaCodecRecorder", "", e);
            return false;
        }

        format = MediaFormat.createVideoFormat("video/avc", width, height);
        // The Surface color format means input comes from the surface created below, not from byte
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel32);
        format.setInteger("flac-compression-level", 0); // low compression
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            format.setInteger("slice-height", height);
            format.setInteger("stride", width);
        }

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface to run after configure and before start.
        mSurface=codec.createInputSurface();

        codecWrapper = new CodecWrapper(codec, new OutputHandler());
        codecWrapper.start();

        if (startListener != null) startListener.onEncoderReady();
        return true;
    }
    public Surface getInputSurface() {
        return mSurface;
    }

    public void setOverlay(GlRenderer overlay) {
        this.overlay = overlay;
    }
    public void detachInput(GlOverlayTarget overlayTarget) {
        if (recording)
            throw new IllegalStateException("cannot remove input when encoder is running");

        overlayTarget.detachSurface(mSurface);

        overlay.setVisible(false);
    }

    /**
     * Reads the value back from format, so this works only after configure has created it.
     */
    public int getWidth() {
        return format.getInteger(MediaFormat.KEY_WIDTH);
    }

    public int getHeight() {
        return format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    /**
     * packetWriter and mStartTime are set outside the lock, while the counters are reset inside
     * it, so onFrame and handleFrame see a fresh recording.
     */
    public void start(PacketWriter packetWriter,long mStartTime) {
        this.packetWriter=packetWriter;
        this.mStartTime=mStartTime;
        synchronized (this) {
            recording = true;
            reachedMax = false;
            frameCount = 0;
            skippedFrames = 0;
            submittedFrames = 0;

            if (overlay != null) overlay.setVisible(true);
        }
    }
    /**
     * Blocks until hasPendingFrames is false: recording is cleared, minFrames packets are written,
     * and every submitted frame is either written or skipped. handleFrame's notifyAll wakes the
     * wait. The listener is cleared afterwards, so no further progress or done callbacks fire.
     */
    public void stop() {
        long elapsedTime = System.nanoTime() / 1000000;
        synchronized (this) {
            recording = false;
            hideOverlayIfReady();
            //waiting for the last frame coming!
            while (hasPendingFrames()) {
                ThreadHelper.waitOn(this);
            }
            setListener(null);
        }
        elapsedTime = System.nanoTime() / 1000000 - elapsedTime;
        Log.i("MediaCodecRecorder", "It takes "+elapsedTime+"ms to stop video recorder!");
        Log.i("MediaCodecRecorder", "Frame count = " + frameCount + ", duration = " + durationMs + "ms!");

    }

    /**
     * Stops the polling thread and the codec, then frees the codec; a second call does nothing
     * because codecWrapper is then null.
     */
    public void release(){
        if(codecWrapper!=null){
            codecWrapper.stop();
            codecWrapper.release();
            codecWrapper=null;
        }
    }

    @Override
    public void onFrame() {
        synchronized (this) {
            // When nothing is pending, the frame still reaches the encoder, so a Long.MIN_VALUE
            // marker keeps the timestamp queue aligned and handleFrame drops the matching output.
            if (!hasPendingFrames()) {
                timestamps.push(Long.MIN_VALUE); //ignore this frame
                Log.w("MediaCodecRecorder", "MediaCodecRecorder has already been stopped");
                hideOverlayIfReady();
            } else {
                ++submittedFrames;
                // For a start of 1,000,000 us and a frame at 1,500,000 us, timeUs is 500000 and
                // durationMs is 500 + 33 = 533.
                final long timeUs = (System.nanoTime()/1000 - mStartTime);
                timestamps.push(timeUs);

                durationMs = timeUs / 1000 + frameIntervalMs;

                if (null != listener) {
                    this.listener.onProgress(timeUs / 1000);
                    // onDone fires once per recording, when durationMs reaches maxDuration; start
                    // resets reachedMax.
                    if(0 != maxDuration && !reachedMax && durationMs >= maxDuration) {
                        this.listener.onDone();
                        reachedMax = true;
                    }
                }

                // Frames accepted after stop, while output is still pending, each retry hiding the
                // overlay.
                if (!recording) {
                    hideOverlayIfReady();
                }
            }
        }
    }
    /**
     * Keeps the overlay visible until frameCount reaches minFrames; with minFrames at 0 it hides
     * at once.
     */
    private void hideOverlayIfReady() {
        if (frameCount < minFrames) {
            Log.w("MediaCodecRecorder", "cannot stop before min frame count is reached: " + frameCount + " vs " + minFrames);
        } else if (overlay != null) {
            overlay.setVisible(false);
        }
    }
    /**
     * With 10 frames submitted, 1 skipped and 8 written, frames are still pending even after
     * recording ends.
     */
    private boolean hasPendingFrames() {
        return recording || frameCount < minFrames || skippedFrames + frameCount < submittedFrames;
    }
    private void handleFrame(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) {
        // Pops the capture time queued in onFrame; the codec's presentationTimeUs is passed in but
        // pop does not use it.
        final long timestamp = timestamps.pop(bufferInfo.presentationTimeUs);
        if (timestamp == Long.MIN_VALUE) {
            Log.w("MediaCodecRecorder", "dropping a frame marked to be ignored");
            return;
        }

        packetWriter.writeVideoConfig(getWidth(),getHeight(),configData);

        final boolean keyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
        // Until the first key frame is written, non-key output is dropped and counted as skipped,
        // so the counts stop waits on can still balance.
        if (!keyFrame && frameCount == 0) {
            synchronized (VideoEncoder.this) {
                ++skippedFrames;
            }
            Log.w("MediaCodecRecorder", "dropped a non-key frame");
        } else {
            if (frameCount == 0) {
                Log.e("MediaCodecRecorder", "First video frame available is at " + System.nanoTime()/1000000);
            }
            packetWriter.writeVideoPacket(buffer, bufferInfo.size, bufferInfo.offset, timestamp, keyFrame);
            synchronized (VideoEncoder.this) {
                ++frameCount;
                // Wakes stop once the last pending frame has been written.
                if (!hasPendingFrames()) {
                    VideoEncoder.this.notifyAll();
                }
            }
        }
    }

    /**
     * Copies size bytes from the buffer's current position into a new array that replaces the
     * previous config.
     */
    private void  storeConfig(MediaCodec.BufferInfo bufferInfo,ByteBuffer buffer) {
        configData=new byte[bufferInfo.size];
        buffer.get(configData,0,bufferInfo.size);
    }
}
