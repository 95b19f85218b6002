/*
 * Checks how TimeRangeFormatter turns two "yyyy-MM-dd HH:mm:ss" strings into a display range,
 * giving the end's date only when it falls on a later day.
 */
package com.lorratia.liao.conferencelive.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeRangeFormatterTest {

    @Test
    public void sameDayEndShowsTheTimeOnly() {
        assertEquals("2017/01/20 12:00 - 14:30",
                TimeRangeFormatter.formatRange("2017-01-20 12:00:00", "2017-01-20 14:30:00"));
    }

    @Test
    public void laterDayEndKeepsItsDate() {
        assertEquals("2017/01/20 12:00 - 01/21 09:00",
                TimeRangeFormatter.formatRange("2017-01-20 12:00:00", "2017-01-21 09:00:00"));
    }

    @Test
    public void timeOnlyComparesTheDaysOfItsOwnRange() {
        // The cross-day call comes first and must not carry over. The time-only range compares
        // only its own two days, which match here, so the end shows just the time and neither end
        // shows a year.
        TimeRangeFormatter.formatRange("2017-01-20 12:00:00", "2017-01-21 09:00:00");
        assertEquals("01/22 10:00 - 11:00",
                TimeRangeFormatter.formatRangeTimeOnly("2017-01-22 10:00:00", "2017-01-22 11:00:00"));
    }
}
