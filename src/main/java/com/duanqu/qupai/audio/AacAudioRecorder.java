/*
 * Captures mono 16-bit PCM from the microphone with AudioRecord, encodes it to AAC-LC through
 * MediaCodec, and hands each encoded frame to an AudioPacketWriter. Reads run as a self-reposting
 * message 0 on a Handler bound to the base class's looper. onCreate posts the first message and
 * each successful readAudioFrame posts the next, so reads run back to back on one thread. Encoding
 * only happens while recording is true, between onStart and onStop; otherwise frames are read and
 * dropped. After a slow read, silence is encoded to close the gap between wall-clock time and the
 * samples sent.
 */
package com.duanqu.qupai.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.store.PropertyStore;
import com.duanqu.qupai.logger.data.collect.DataCollector2;
import com.duanqu.qupai.logger.dispatch.EventHub;
import com.duanqu.qupai.recorder.AudioPacketWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AacAudioRecorder extends AudioRecorderBase {
    private int sampleRate = 44100;
    private final int channelCount = 1;
    private final int bytesPerSample = (Short.SIZE / 8) * channelCount;
    private MediaCodec encoder;
    private AudioRecord audioRecord;
    private ByteBuffer readBuffer;
    private boolean recording = false;
    private Handler handler;
    /**
     * Reused by every dequeueOutputBuffer call to receive the size, offset and flags of the ready
     * output.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private final PropertyStore permissionGuard;
    private final int pcmSampleBytes = Short.SIZE / 8;
    /**
     * Sample count passed with every packet; an AAC frame covers 1024 samples.
     */
    private final int samplesPerFrame = 1024;
    /**
     * Config bytes handed to the writer through getAacConfig; codec config output is only compared
     * against them.
     */
    private byte[] aacConfig = new byte[2];
    private AudioPacketWriter packetWriter;
    /**
     * Running count of PCM samples sent to the encoder, inserted silence included; readAudioFrame
     * compares it with elapsed time.
     */
    private long sampleCount;
    /**
     * Microseconds from mStartTime to the first recorded frame; 0 means not yet set, and onStart
     * resets it.
     */
    private long audioStartOffset;
    private long mStartTime;
    private DataCollector2 statsCollector = new DataCollector2();
    /**
     * volatile so a setMuted call from another thread is seen by the read loop.
     */
    private volatile boolean muted = false;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj carries the recorder, so the callback can reach it.
            AacAudioRecorder recorder = (AacAudioRecorder) msg.obj;
            switch (msg.what) {
                case 0:
                    try{
                        // An exception ends the read loop, because the next read is only posted
                        // from inside readAudioFrame; event 25 is dispatched instead.
                        recorder.readAudioFrame();
                    }catch(Exception e){
                        e.printStackTrace();
                        EventHub.getInstance().dispatch(25, null);
                    }
                    break;

            }
            return false;
        }
    };

    public AacAudioRecorder(PropertyStore permissionGuard, int sampleRate, int bitrate, boolean isMute) {
        this(null, null, permissionGuard, sampleRate, bitrate, isMute);
    }

    public AacAudioRecorder(Looper looper, String name, PropertyStore permissionGuard, int sampleRate, int bitrate, boolean isMute) {
        super(looper, name);
        muted = isMute;
        this.permissionGuard = permissionGuard;
        this.sampleRate = sampleRate;
        // The handler must exist before onCreate posts the first read to it.
        handler = new Handler(getLooper(), messageCallback);
        initAacConfig();
        try {
            encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        // The encoder is configured and started here, before any recording, so it can take input
        // as soon as the first frame is read.
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    public void setPacketWriter(AudioPacketWriter packetWriter) {
        this.packetWriter = packetWriter;
    }

    public void beginRecording(AudioPacketWriter audioTarget, long startTime) {
        setPacketWriter(audioTarget);
        setStartTime(startTime);
        start();
    }

    public void setStartTime(final long startTime){
        mStartTime = startTime;
    }

    @Override
    protected boolean onPrepare() {
        final int WRITE_SIZE = 65536;

        final int INTERNAL_BUFFER_DURATION = 2 * WRITE_SIZE;

        boolean succeeded = false;

        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // getMinBufferSize gives a non-positive value for unsupported parameters, which leaves
        // preparation failed.
        if (minBufferSize > 0) {
            // Rounds up to whole multiples of minBufferSize: with a minimum of 3584, 65536 gives
            // 19×3584 = 68096 and 131072 gives 37×3584 = 132608, capped at 20×3584 = 71680; the
            // larger, 71680, is used.
            final int bufferSize = Math.max((WRITE_SIZE / minBufferSize + 1) * minBufferSize, Math.min(minBufferSize * 20, (INTERNAL_BUFFER_DURATION / minBufferSize + 1) * minBufferSize));
            audioRecord = AudioUtil.createAudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord != null) {
                // Each read pulls at most minBufferSize bytes, while the AudioRecord's own buffer
                // is larger.
                readBuffer = ByteBuffer.allocateDirect(minBufferSize);
                succeeded = true;
            }
        }

        return succeeded;
    }

    @Override
    protected boolean onCreate() {
        Object permission = null;
        boolean succeeded = true;

        // The stored RECORD_AUDIO attribute is read first and written back in finally, whatever
        // startRecording does.
        if (null != permissionGuard) permission = permissionGuard.getAttribute("android.permission.RECORD_AUDIO");

        try {
            audioRecord.startRecording();
            EventHub.getInstance().dispatch(1, null);
        } catch (Throwable t) {
            // On failure the AudioRecord is released and nulled, event 16 is dispatched and no
            // read is posted.
            Log.e("AudioMediaCodecRecorder", "startRecording failed", t);
            audioRecord.release();
            audioRecord = null;
            EventHub.getInstance().dispatch(16, null);
            succeeded = false;
        } finally {
            if (null != permissionGuard) permissionGuard.setAttribute(permission);
        }
        if (succeeded) {
            handler.obtainMessage(0, this).sendToTarget();
        }

        return succeeded;
    }

    @Override
    protected boolean onStart() {
        recording = true;
        // Counters restart at zero, so timing for a new recording starts from its first frame.
        sampleCount = 0;
        audioStartOffset = 0;

        return true;
    }

    @Override
    protected void onStop() {
        recording = false;
        sampleCount = 0;
    }

    @Override
    protected void onDestroy() {

        encoder.stop();
        encoder.release();
        encoder = null;

        // Stop errors from AudioRecord are only logged, so release still runs.
        try {
            audioRecord.stop();
        } catch (Throwable t) {
            Log.e("AudioMediaCodecRecorder", "stop failed", t);
        }
        audioRecord.release();
        audioRecord = null;

        // A limit of 0 leaves the buffer empty; queued read messages are then removed.
        resetReadBuffer();
        cancelPendingReads();
    }

    private void encodePcm(ByteBuffer buffer){
        // Adds limit/2 samples (2 bytes each, mono), then copies position..limit into codec input
        // buffers. dequeueInputBuffer(-1) blocks until one is free.
        sampleCount += (buffer.limit() / pcmSampleBytes);
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        while(true) {
            if (buffer.limit() == buffer.position())
                break;
            int inputBufferIndex = encoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                int originalLimit = buffer.limit();
                // Caps each chunk at the input buffer's capacity by lowering the limit for the
                // put: 3584 bytes into 2048-byte input buffers go in as 2048, then 1536.
                int newLimit = Math.min(buffer.position() + inputBuffer.capacity(), buffer.limit());
                buffer.limit(newLimit);
                inputBuffer.put(buffer);
                buffer.limit(originalLimit);

                // Presentation time is 0; packet timing goes to the writer through
                // audioStartOffset and samplesPerFrame.
                encoder.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position() , 0, 0);
            } else {
                Log.e("AudioMediaCodecRecorder", "Failed to dequeue input buffers from audio media codec!");
                break;
            }
        }
        // Resets position and limit to capacity for the next read.
        buffer.clear();
        // A timeout of 0 only polls; output that is not ready yet is drained on a later call.
        int index = encoder.dequeueOutputBuffer(bufferInfo, 0);
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        while (index >= 0) {
            final ByteBuffer outputBuffer = outputBuffers[index];


            // Codec config output is not written as a packet; it is only checked against aacConfig
            // and logged on mismatch.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                byte[] realAacConfig = new byte[bufferInfo.size];
                outputBuffer.get(realAacConfig);
                if (!Arrays.equals(aacConfig, realAacConfig)) {
                    Log.e("AudioMediaCodecRecorder", "AAC extra data generated differs with config data outputted by media codec!");
                    Log.e("AudioMediaCodecRecorder", "Media codec config data is " + realAacConfig[0] + "," + realAacConfig[1]);
                }
            } else {
                packetWriter.writePacket(outputBuffer, audioStartOffset, bufferInfo.size, bufferInfo.offset, samplesPerFrame);
            }
            // Counts every output buffer, config buffers included.
            statsCollector.increment(1);
            // Each output buffer must go back to the codec, or it runs out of buffers.
            encoder.releaseOutputBuffer(index, false);
            index = encoder.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    public void setMuted(boolean isMute) {
        muted = isMute;
    }

    private void initAacConfig(){
        aacConfig[0] = 0x12;
        aacConfig[1] = 0x08;
    }

    public byte[] getAacConfig(){
        return aacConfig;
    }

    private void resetReadBuffer() {
        readBuffer.limit(0);
    }

    private void readAudioFrame() {
        // t0 and t1 time the blocking read in milliseconds for the stall check.
        final long t0 = System.nanoTime() / 1000000;
        final int read = audioRecord.read(readBuffer, readBuffer.capacity());
        final long t1 = System.nanoTime() / 1000000;
        // A negative value is an error code; no next read is posted after it, so capture stops.
        if (0 > read) {
            Log.e("AudioMediaCodecRecorder", "AudioRecord read error: " + read);
        } else {
            // The limit is the byte count read, so encodePcm counts only real samples.
            readBuffer.limit(read);
            readBuffer.position(0);

            if(muted){
                // Zeroes the bytes just read, so timing stays the same but silence is encoded.
                byte[] mutedBuffer = new byte[read];
                readBuffer.put(mutedBuffer);
                readBuffer.position(0);
            }
            if (recording) {
                if(audioStartOffset == 0){
                    // The first recorded frame fixes the audio offset in microseconds from
                    // mStartTime.
                    audioStartOffset = System.nanoTime() / 1000L - mStartTime;
                }
                encodePcm(readBuffer);
            }

            // The gap check runs only after a read that took over 20 ms.
            if (t1 - t0 > 20) {
                long audioCurrentPosition = System.nanoTime() / 1000L - mStartTime - audioStartOffset;
                long audioSampleTime = 1000000L * sampleCount / sampleRate;
                long delay = audioCurrentPosition - audioSampleTime;
                if (delay >= 500 * 1000) {
                    // At 44100 Hz a 600000 µs delay gives 26460 samples, so 52920 bytes of
                    // silence.
                    long insertSampleCount = delay * sampleRate / 1000000;
                    long insertDataSize = insertSampleCount * getChannelCount() * (Short.SIZE / 8);
                    if (recording) {
                        //add muted audio data
                        for(int i = 0;i < readBuffer.capacity();i++){
                            readBuffer.put(i,(byte)0);
                        }
                        // Only whole buffers are encoded: with a 3584-byte buffer, 52920 bytes
                        // give 14 buffers and the last 2744 bytes are not inserted.
                        while (insertDataSize >= readBuffer.capacity()) {
                            readBuffer.limit(readBuffer.capacity());
                            readBuffer.position(0);
                            encodePcm(readBuffer);
                            insertDataSize -= readBuffer.capacity();
                        }
                        Log.i("AudioMediaCodecRecorder", "Audio capture delay is over " + delay / 1000 + "ms, add muted data!");
                    }
                }
            }

            // Queues the next read behind this one.
            handler.obtainMessage(0, this).sendToTarget();
        }
    }

    private void cancelPendingReads() {
        handler.removeMessages(0);
    }

}
