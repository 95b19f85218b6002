/*
 * Process-wide singleton, created when the class loads, that tallies timed events per integer key
 * under its own lock.
 */
package com.duanqu.qupai.logger.data.collect;

import android.util.SparseArray;

/**
 * 全局统计。Keeps, per key, the number of records and the sum of their durations in ms.
 */
public final class DataCollector {

    private static final DataCollector instance = new DataCollector();

    /**
     * Wall-clock time in ms when collection began.
     */
    private final long startTime = System.currentTimeMillis();

    private final SparseArray<long[]> records = new SparseArray<long[]>();

    public static DataCollector getInstance() {
        return instance;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * entry[0] counts calls and entry[1] sums ms: record(5, 10) then record(5, 30) leaves {2, 40}
     * under key 5.
     */
    public synchronized void record(int key, long ms) {
        long[] entry = records.get(key);
        if (entry == null) {
            entry = new long[2];
            records.put(key, entry);
        }
        entry[0]++;
        entry[1] += ms;
    }
}
