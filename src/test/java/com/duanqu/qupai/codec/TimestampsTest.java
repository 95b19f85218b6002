/*
 * Checks that Timestamps hands pushed times back first in, first out, and what pop returns once
 * the queue is empty.
 */
package com.duanqu.qupai.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimestampsTest {

    @Test
    public void timesComeOutInTheOrderTheyWentIn() {
        Timestamps timestamps = new Timestamps();
        timestamps.push(5000);
        timestamps.push(6000);

        assertEquals(5000, timestamps.pop(0));
        assertEquals(6000, timestamps.pop(0));
    }

    @Test
    public void anEmptyQueueStepsOneMillisecondPastTheLastTime() {
        Timestamps timestamps = new Timestamps();
        timestamps.push(5000);

        assertEquals(5000, timestamps.pop(0));
        // With nothing queued, each pop returns 1000 more than the previous result (5000, 6000,
        // 7000); its argument, 123 or 456, leaves the result unchanged here.
        assertEquals(6000, timestamps.pop(123));
        assertEquals(7000, timestamps.pop(456));
    }
}
