/*
 * Wraps a MediaCodec so that its output buffers reach an OutputListener. start launches the codec
 * and a MediaCodecRunner, which polls output on its own thread and calls dispatchOutput; that
 * forwards each buffer and then signals end of stream. Listeners hand buffers back through
 * releaseOutput. Calls run in the order start, stop, release, and stop ends the polling thread
 * before it stops the codec.
 */
package com.duanqu.qupai.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CodecWrapper {
    private final MediaCodec codec;
    private final OutputListener listener;
    private MediaCodecRunner runner;

    public CodecWrapper(MediaCodec codec, OutputListener listener) {
        this.codec = codec;
        this.listener = listener;
    }

    MediaCodec getCodec() {
        return codec;
    }

    public void start() {
        codec.start();
        runner = new MediaCodecRunner(this);
    }

    public void releaseOutput(int bufferIndex) {
        codec.releaseOutputBuffer(bufferIndex, false);
    }

    public void stop() {
        // Joins the polling thread first, so that no dequeue runs against a stopped codec.
        runner.release();
        runner=null;
        codec.stop();
    }

    public void release(){
        codec.release();
    }

    void dispatchOutput(int bufferIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) {
        listener.onOutputBuffer(bufferIndex, bufferInfo, buffer);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
            listener.onEndOfStream();
        }
    }
    public static abstract class OutputListener {
        protected abstract void onOutputBuffer(int bufferIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer);
        protected abstract void onEndOfStream();
    }
}
