/*
 * Polls a MediaCodec's output queue on its own HandlerThread. The constructor starts the thread
 * and posts the first poll. Each poll drains every ready buffer into CodecWrapper.dispatchOutput
 * and then schedules itself again 20 ms later. release posts a quit message and joins the thread,
 * so while the runner lives the codec output is dequeued only from that thread.
 */
package com.duanqu.qupai.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.util.ThreadHelper;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaCodecRunner {

    private final HandlerThread thread = new HandlerThread("MediaCodecRunner");
    private final Handler handler;
    private final CodecWrapper output;
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private ByteBuffer[] outputBuffers;

    private static final int MSG_QUIT_THREAD = 1;
    private static final int MSG_POLL_CODEC = 2;

    /**
     * One static callback serves all runners, and the runner to act on travels in msg.obj.
     */
    private static final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MediaCodecRunner runner = (MediaCodecRunner) msg.obj;
            switch(msg.what){
                case MSG_QUIT_THREAD:{
                    runner.quitThread();
                    return true;
                }

                case MSG_POLL_CODEC:{
                    runner.pollOutput();
                    return true;
                }

            }
            return false;
        }
    };

    public MediaCodecRunner(CodecWrapper output) {
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
        this.output = output;
        codec=output.getCodec();
        // This cached array is indexed by the buffer index the codec returns, and it is refreshed
        // on INFO_OUTPUT_BUFFERS_CHANGED.
        outputBuffers=codec.getOutputBuffers();
        handler.obtainMessage(MSG_POLL_CODEC, this).sendToTarget();
    }
    public void release(){
        handler.obtainMessage(MSG_QUIT_THREAD, this).sendToTarget();
        ThreadHelper.joinThread(thread);
    }

    private void pollOutput(){
        Log.d("MediaCodecRunner","MediaCodecRunner check poll");

        for(;;) {
            // A timeout of 0 makes this call non-blocking, so an empty queue returns a negative
            // code at once instead of stalling the handler thread.
            final int bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if(bufferIndex >=0){
                output.dispatchOutput(bufferIndex,bufferInfo,outputBuffers[bufferIndex]);
            }
            else{
                switch(bufferIndex){
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:{
                        outputBuffers = codec.getOutputBuffers();
                        continue;
                    }
                }
                // Any other negative code, such as try-again or a format change, ends this drain
                // pass until the next scheduled poll.
                break;
            }
        }

        schedulePoll();
    }
    private void schedulePoll() {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_POLL_CODEC, this), 20);
    }

    private void quitThread() {
        thread.quit();
    }
}
