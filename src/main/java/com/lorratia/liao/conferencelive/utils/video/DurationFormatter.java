/*
 * Turns a millisecond count into a clock string with two-digit minutes and seconds, adding hours
 * only when there are any: 3725000 gives "01:02:05", and 59000 gives "00:59".
 */
package com.lorratia.liao.conferencelive.utils.video;

public class DurationFormatter {

    public static String formatDuration(int millis) {
        int second = millis / 1000;
        int s = second % 60;
        int m = (second / 60) % 60;
        int h = second / 60 / 60;

        String durationText = "";
        // Hours from 10 up print as they are, 1 to 9 get a leading zero, and zero hours print
        // nothing.
        if (h > 9) {
            durationText += (h + ":");
        } else if (h > 0) {
            durationText += ("0" + h + ":");
        }

        if (m > 9) {
            durationText += (m + ":");
        } else if (m > 0) {
            durationText += ("0" + m + ":");
        } else {
            durationText += ("00:");
        }

        if (s > 9) {
            durationText += s;
        } else if (s > 0) {
            durationText += ("0" + s);
        } else {
            durationText += "00";
        }

        return durationText;
    }
}
