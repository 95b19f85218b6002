package com.duanqu.qupai.codec;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * Holds a FIFO of frame times: each is pushed when a frame is submitted and popped when its
 * encoded output arrives, and the queue's lock guards both.
 */
public class Timestamps {

    private final ArrayDeque<Long> queue = new ArrayDeque<Long>();
    private long lastTimestamp;

    public void push(long time) {
        synchronized (queue) {
            queue.addLast(time);
        }
    }

    public long pop(long time) {
        synchronized (queue) {
            // When the queue is empty, pop returns the previous value plus 1000, so 5000 is
            // followed by 6000; the argument is unused.
            if (queue.isEmpty()) {
                Log.e("Timestamp","timestamp not ready");
                lastTimestamp+=1000;
                return lastTimestamp;
            }

            lastTimestamp = queue.removeFirst();
            return lastTimestamp;
        }
    }

}
