/*
 * Per-stream counters with every update synchronized, so several threads can add to the same
 * totals.
 */
package com.duanqu.qupai.logger.data.collect;

import android.util.SparseIntArray;

/**
 * 单路流的统计：elapsed time, frame and byte counts, and counters by key.
 */
public final class DataCollector2 {

    private final SparseIntArray counters = new SparseIntArray();
    private long elapsedTime;
    private int frameCount;
    private long byteCount;

    public synchronized void increment(int key) {
        // SparseIntArray.get returns 0 for a missing key, so the first increment stores 1.
        counters.put(key, counters.get(key) + 1);
    }

    public synchronized void addElapsedTime(long ms) {
        elapsedTime += ms;
    }

    public synchronized void addFrameCount(int count) {
        frameCount += count;
    }

    public synchronized void addByteCount(int count) {
        byteCount += count;
    }
}
