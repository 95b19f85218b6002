package com.duanqu.qupai.recorder;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the audio half of the recording library's muxer/sender. It writes each raw AAC
 * frame to the session's audio stream behind an ADTS header built from the AudioSpecificConfig.
 */
public class AudioPacketWriter {

    private final RecorderTask task;
    private int objectType;
    private int frequencyIndex;
    private int channelConfig;

    public AudioPacketWriter(RecorderTask task) {
        this.task = task;
    }

    /**
     * asc is the two-byte AudioSpecificConfig: 5 bits object type, 4 bits frequency index, 4 bits
     * channel configuration.
     */
    public synchronized void setAudioFormat(int sampleRate, int channels, byte[] asc) {
        objectType = (asc[0] & 0xff) >> 3;
        frequencyIndex = ((asc[0] & 0x07) << 1) | ((asc[1] & 0xff) >> 7);
        channelConfig = ((asc[1] & 0xff) >> 3) & 0x0f;
    }

    public synchronized void writePacket(ByteBuffer buffer, long audioStartOffsetUs, int size, int offset, int samplesPerFrame) {
        final int length = size + 7;
        final byte[] packet = new byte[length];
        packet[0] = (byte) 0xff;
        packet[1] = (byte) 0xf1;
        packet[2] = (byte) (((objectType - 1) << 6) | (frequencyIndex << 2) | (channelConfig >> 2));
        packet[3] = (byte) (((channelConfig & 3) << 6) | (length >> 11));
        packet[4] = (byte) ((length >> 3) & 0xff);
        packet[5] = (byte) (((length & 7) << 5) | 0x1f);
        packet[6] = (byte) 0xfc;
        final ByteBuffer view = buffer.duplicate();
        view.position(offset);
        view.get(packet, 7, size);
        try {
            task.audioOut.write(packet);
        } catch (IOException e) {
            Log.e("AudioPacketWriter", "audio write failed", e);
        }
    }
}
