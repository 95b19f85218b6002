package com.duanqu.qupai.recorder;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the recording library's video muxer/sender (FLV over RTMP). It writes the encoder's
 * output, already in Annex B form, to the session's video stream: the codec config (SPS/PPS)
 * before each key frame, then the frames. After pause it waits for the next key frame.
 */
public class PacketWriter {

    private final RecorderTask task;
    private byte[] config;
    private boolean waitingForKeyFrame = true;
    private boolean closed;

    public PacketWriter(RecorderTask task) {
        this.task = task;
    }

    public synchronized void writeVideoConfig(int width, int height, byte[] avcConfig) {
        config = avcConfig;
    }

    public synchronized void writeVideoPacket(ByteBuffer buffer, int size, int offset, long ptsUs, boolean keyFrame) {
        if (closed || (waitingForKeyFrame && !keyFrame)) {
            return;
        }
        waitingForKeyFrame = false;
        final byte[] frame = new byte[size];
        final ByteBuffer view = buffer.duplicate();
        view.position(offset);
        view.get(frame);
        try {
            if (keyFrame && config != null) {
                task.videoOut.write(config);
            }
            task.videoOut.write(frame);
        } catch (IOException e) {
            Log.e("PacketWriter", "video write failed", e);
        }
    }

    public synchronized void pause() {
        waitingForKeyFrame = true;
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            task.videoOut.close();
        } catch (IOException e) {
            Log.e("PacketWriter", "close failed", e);
        }
    }
}
