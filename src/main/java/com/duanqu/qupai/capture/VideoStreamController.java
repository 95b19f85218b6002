/*
 * Runs a VideoEncoder fed by a GL renderer, which is built from an overlay target, and sends its
 * packets to a PacketWriter. mFlags bit 0x01 marks configured and 0x02 marks started; configure
 * must come before start. Any bitrate change works the same way: stopLiveEncoder clears both bits,
 * configure takes the new bitrate, and start builds a new renderer. mStartTime is fixed at the
 * first configure and reused, so every restart keeps one time base. Bitrate changes dispatch
 * events 8 or 9 with the old and new values.
 */
package com.duanqu.qupai.capture;

import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.camera.core.GlOverlayTarget;
import com.duanqu.qupai.camera.core.GlRenderer;
import com.duanqu.qupai.encoder.VideoEncoder;
import com.duanqu.qupai.logger.dispatch.EventHub;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.RecorderTask;

public class VideoStreamController{
    // 0x01: 已初始化, 0x02: 已开始
    private int mFlags = 0;
    private int mWidth;
    private int mHeight;
    private int bitrate;
    private int frameRate;
    private int keyFrameInterval;
    private int bitrateChangeState;
    private GlRenderer encoderRenderer;
    private VideoEncoder liveEncoder;
    private GlOverlayTarget liveTarget;
    private PacketWriter packetWriter;
    private long mStartTime;
    private RecorderTask recorderTask = null;
    private Bundle raiseBitrateExtras = new Bundle(); //动态升码率 event bundle
    private Bundle lowerBitrateExtras = new Bundle(); //动态降码率 event bundle

    private int defaultBitrate = 0; //动态码率默认等级对应码率
    private int maxBitrate = 0; //动态码率最大等级对应码率
    private int minBitrate = 0; //动态码率最小等级对应码率
    private boolean lowLatencyMode = false;

    public VideoStreamController(RecorderTask task){
        recorderTask = task;
        packetWriter = new PacketWriter(task);
    }

    public void configure(int width, int height,
                                     int bitrate, int frameRate, int keyFrameInterval,
                                     GlOverlayTarget liveTarget, int bitrateChangeState) {
        // Once 0x01 is set new values are ignored until stopLiveEncoder clears it.
        if ((mFlags & 0x01) != 0) return;//已初始化则直接返回
        mWidth = width;
        mHeight = height;
        Log.d("preview_size", "===== outputWidth = " + mWidth + ", outputHeight = " + mHeight
                +"=====");
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.keyFrameInterval = keyFrameInterval;
        liveEncoder = new VideoEncoder();
        this.bitrateChangeState = bitrateChangeState;
        liveEncoder.configure(mWidth, mHeight, frameRate, bitrate,keyFrameInterval);
        if(mStartTime == 0L){
            mStartTime = System.nanoTime() / 1000L; //微妙单位
        }
        mFlags |= 0x01;
    }

    public void setBitrateRange(int minBitrate, int defaultBitrate, int maxBitrate){
        this.defaultBitrate = defaultBitrate;
        this.maxBitrate = maxBitrate;
        this.minBitrate = minBitrate;
    }

    public void setLowLatencyMode(boolean lowLatencyMode) {
        this.lowLatencyMode = lowLatencyMode;
        // Sets or clears bit 0x80 on the current renderer's mode; the stored flag also picks the
        // mode at the next start.
        if (encoderRenderer != null) {
            int mode = encoderRenderer.getModeFlags();
            if(this.lowLatencyMode){
                mode = mode | 0x80;
            } else {
                // XOR runs only when the bit is set, so here it clears it.
                if((mode & 0x80) != 0){
                    mode = mode ^ 0x80;
                }
            }
            encoderRenderer.setModeFlags(mode);
        }
    }

    public void setLiveTarget(GlOverlayTarget liveTarget) {
        if ((mFlags & 0x02) != 0) throw new RuntimeException("The live video stream has been started!");
        this.liveTarget = liveTarget;
    }


    public synchronized void stopLiveEncoder(){
        // Nothing happens unless started. Both bits are cleared so the next configure takes fresh
        // values.
        if((mFlags & 0x02) != 0) {
            liveEncoder.stop();
            if (liveTarget != null) {
                liveEncoder.detachInput(liveTarget);
            }
            liveEncoder.release();
            liveEncoder = null;
            mFlags &= ~0x02;
            mFlags &= ~0x01;
        }
    }

    public void startLive(GlOverlayTarget liveTarget) {
        // Uses the stored size, bitrate and rates; configure is a no-op if already configured.
        configure(mWidth, mHeight, bitrate, frameRate, keyFrameInterval,
                liveTarget, bitrateChangeState);
        start();
    }

    public synchronized void start(){
        if ((mFlags & 0x01) == 0) throw new RuntimeException("The live video stream has not been initialized!");
        if (liveTarget != null) {
            // The renderer draws into the encoder's input surface; with no target no renderer is
            // made.
            encoderRenderer = liveTarget.createRenderer(liveEncoder.getInputSurface());
            encoderRenderer.setEnabled(true);
            encoderRenderer.setVideoEncoder(liveEncoder);
            encoderRenderer.setOutputSize(mWidth, mHeight);
            encoderRenderer.setMinFrameRate(1); //设置最小帧数为1
            encoderRenderer.setMaxFrameRate(frameRate); //设置最大帧数为 fps;
            encoderRenderer.setTag("MediaCodec");
            // 176 is 48 with the 0x80 low-latency bit added.
            int mode = lowLatencyMode ? 176 : 48;
            encoderRenderer.setModeFlags(mode);
            liveEncoder.setOverlay(encoderRenderer);
        }
        liveEncoder.start(packetWriter, mStartTime);
        mFlags |= 0x02;
    }

    public void stop(){
        stopLiveEncoder();
        // The writer is closed and dropped after the encoder stops.
        packetWriter.close();
        packetWriter = null;
    }

    public GlRenderer getEncoder(){
        return encoderRenderer;
    }

    public void adjustBitrate(int targetBitRate){
        int previousBitrate = bitrate;

        // Levels 4 and 3 pick the default. Level 2 drops to the minimum, or goes back to default
        // if already at or below it. With min 400000 and default 800000, 800000 goes to 400000,
        // then 400000 goes to 800000. -1 only restarts a stopped encoder; other levels keep the
        // bitrate.
        switch (targetBitRate){
            case 4:{
                bitrate = defaultBitrate;
            }
            break;
            case 3:{
                bitrate = defaultBitrate;
            }
            break;
            case 2:{
                bitrate = (bitrate > minBitrate) ? minBitrate : defaultBitrate;
            }
            break;
            case -1:{ //-1 设置码率用这个接口
                this.startIfNotRunning();
                return;
            }
        }

        // Level 4 with a live encoder stops it and pauses the writer without a restart.
        if(targetBitRate == 4 && liveEncoder != null){
            this.stopLiveEncoder();
            packetWriter.pause();
        }else if(previousBitrate != bitrate || targetBitRate == 4){
            stopLiveEncoder();
            Log.d("MediaCodecRecorder", "start downing bit rate, previous bitrate = " + previousBitrate
                    + ", bitrate = " + bitrate);
            if(bitrate != maxBitrate){
                bitrateChangeState = 1;
            }
            lowerBitrateExtras.putInt("pre-bitrate", previousBitrate);
            lowerBitrateExtras.putInt("curr-bitrate", bitrate);
            EventHub.getInstance().dispatch(9, lowerBitrateExtras);
            configure(mWidth, mHeight, bitrate, frameRate, keyFrameInterval,
                    liveTarget, bitrateChangeState);
            start();
        }
    }

    public synchronized void startIfNotRunning(){
        // liveEncoder is null only before the first configure or after stopLiveEncoder; it
        // restarts at the default bitrate.
        if(liveEncoder == null){
            bitrate = defaultBitrate;
            if(bitrate != maxBitrate){
                bitrateChangeState = 1;
            }
            configure(mWidth, mHeight, bitrate, frameRate, keyFrameInterval,
                    liveTarget, bitrateChangeState);
            start();
        }
    }

    public void raiseBitrate(){
        int previousBitrate = bitrate;
        // Below the minimum it jumps to it, otherwise it steps up by 100000 capped at the maximum:
        // with max 1000000, 950000 becomes 1000000 and state becomes 2. At the maximum nothing
        // changes and nothing restarts.
        bitrate = bitrate < minBitrate ? minBitrate : Math.min(maxBitrate, bitrate+100000);
        if(previousBitrate != bitrate){
            stopLiveEncoder();
            Log.d("MediaCodecRecorder", "start raising bit rate, previous bitrate = " + previousBitrate
                    + ", bitrate = " + bitrate);
            if(bitrate == maxBitrate){
                bitrateChangeState = 2;
            }
            raiseBitrateExtras.putInt("pre-bitrate", previousBitrate);
            raiseBitrateExtras.putInt("curr-bitrate", bitrate);
            EventHub.getInstance().dispatch(8, raiseBitrateExtras);
            configure(mWidth, mHeight, bitrate, frameRate, keyFrameInterval,
                    liveTarget, bitrateChangeState);
            start();
        }
    }

}
