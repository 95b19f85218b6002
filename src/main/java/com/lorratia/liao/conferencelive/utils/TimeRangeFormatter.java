/*
 * Formats a start and an end timestamp of the form "yyyy-MM-dd HH:mm:ss" as a range joined by " -
 * ", in three styles. Each method splits on spaces, dashes and colons and drops the seconds. The
 * first two methods add the end's month/day only when it differs from the start's. The same-day
 * check compares the static startDate and endDate fields. So a null or unparsable start leaves
 * startDate as set by an earlier call. Parse errors are swallowed, and the affected side keeps
 * whatever was built so far.
 */
package com.lorratia.liao.conferencelive.utils;

public class TimeRangeFormatter {

    /**
     * These two fields are shared by every call and thread. They keep the month/day of the last
     * parsed start and end.
     */
    private static String startDate;
    private static String endDate;

    /**
     * 自定义会议时间段格式：
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 格式化后的文字
     */
    public static String formatRange(String startTime, String endTime) {
        // Example: a start at "yyyy-MM-dd 09:00:00" with an end at 12:30:00 on the same day gives
        // "yyyy/MM/dd 09:00 - 12:30". An end on another day gives "yyyy/MM/dd 09:00 - MM/dd
        // 12:30".
        String dateStart = "";
        String timeStart = "";
        String dateEnd = "";
        String timeEnd = "";
        if (startTime != null) {
            try {
                // With no space, the whole string serves as both the date and the time part. A
                // bare "09:00:00" yields " 09:00" as the start and leaves startDate unchanged.
                String[] separate = startTime.split(" ");
                if (separate.length >= 1) {
                    String date = separate[0];   // 2017-01-20
                    String time = separate[separate.length - 1];   // 12:00:00
                    String[] todate = date.split("-");
                    String[] totime = time.split(":");
                    if (todate.length >= 2) {
                        dateStart = todate[0] + "/" + todate[1] + "/" + todate[2];
                        // Month/day only, kept for the same-day comparison in the end branch.
                        startDate = todate[1] + "/" + todate[2];
                    }
                    if (totime.length >= 2) {
                        timeStart = totime[0] + ":" + totime[1];
                        dateStart += " " + timeStart;
                    }
                }
            } catch (Exception e) {

            }
        }
        if (endTime != null) {
            try {
                String[] separate = endTime.split(" ");
                if (separate.length >= 1) {
                    String date = separate[0];   // 2017-01-20
                    String time = separate[separate.length - 1];   // 12:00:00

                    String[] todate = date.split("-");
                    String[] totime = time.split(":");
                    if (todate.length >= 2) {
                        dateEnd = todate[1] + "/" + todate[2];
                        // Set before the comparison below. If the end has no date part, the
                        // comparison uses the value from an earlier call.
                        endDate = dateEnd;
                    }
                    if (totime.length >= 2) {
                        timeEnd = totime[0] + ":" + totime[1];
                        if (startDate.equals(endDate)) {    //当开始时间和结束的日期相同时,后面的日期不显示
                            dateEnd = timeEnd;
                        } else {
                            dateEnd += " " + timeEnd;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // Either side may be empty, so a null end gives "<start> - ".
        return dateStart + " - " + dateEnd;
    }


    /**
     * For full timestamps the output matches formatRange. The start differs only when it has no
     * time part, because a space is still appended after the date.
     */
    public static String formatRangeCompact(String startTime, String endTime) {
        String dateStart = "";
        String timeStart = "";
        String dateEnd = "";
        String timeEnd = "";
        if (startTime != null) {
            try {
                String[] separate = startTime.split(" ");
                if (separate.length >= 1) {
                    String date = separate[0];   // 2017-01-20
                    String time = separate[separate.length - 1];   // 12:00:00
                    String[] totime = time.split(":");
                    String[] todate = date.split("-");
                    if (todate.length >= 2) {
                        dateStart = todate[0] + "/" + todate[1] + "/" + todate[2];
                        startDate = todate[1] + "/" + todate[2];
                    }
                    if (totime.length >= 2) {
                        timeStart = totime[0] + ":" + totime[1];
                    }
                    dateStart += " " + timeStart;
                }
            } catch (Exception e) {

            }
        }
        if (endTime != null) {
            try {
                String[] separate = endTime.split(" ");
                if (separate.length >= 1) {
                    String date = separate[0];

                    String[] todate = date.split("-");

                    String time = separate[separate.length - 1];
                    String[] totime = time.split(":");

                    if (todate.length >= 2) {
                        dateEnd = todate[1] + "/" + todate[2];
                        endDate = dateEnd;
                    }
                    if (totime.length >= 2) {
                        // Same day gives "HH:mm", and another day gives "MM/dd HH:mm".
                        timeEnd = (!endDate.equals(startDate) ? dateEnd + " " : "") + totime[0] + ":" + totime[1];
                    }

                }
            } catch (Exception e) {

            }
        }
        // An end without a time part falls back to its month/day alone.
        return dateStart + " - " + (!"".equals(timeEnd) ? timeEnd : dateEnd);
    }

    /**
     * The start is shown as "MM/dd HH:mm" and the end as time only, with a " " prefix when the end
     * falls on another day than the start.
     */
    public static String formatRangeTimeOnly(String startTime, String endTime) {
        // Example: a start at "yyyy-MM-dd 09:00:00" with a same-day end at 12:30 gives "MM/dd
        // 09:00 - 12:30". An end on a later day gives "MM/dd 09:00 -  12:30", with two spaces.
        String timeStart = "";
        String timeEnd = "";
        String dateStart = "";
        if (startTime != null) {
            try {
                String[] separate = startTime.split(" ");
                if (separate.length >= 1) {
                    String date = separate[0];   // 2017-01-20
                    String time = separate[separate.length - 1];   // 12:00:00
                    String[] totime = time.split(":");
                    String[] todate = date.split("-");
                    if (todate.length >= 2) {
                        dateStart = todate[1] + "/" + todate[2];
                        startDate = dateStart;
                    }
                    if (totime.length >= 2) {
                        timeStart = totime[0] + ":" + totime[1];
                    }
                    dateStart += " " + timeStart;
                }
            } catch (Exception e) {

            }
        }
        if (endTime != null) {
            try {
                String[] separate = endTime.split(" ");
                if (separate.length >= 1) {
                    String time = separate[separate.length - 1];
                    String[] totime = time.split(":");
                    String[] todate = separate[0].split("-");
                    if (todate.length >= 2) {
                        // The end's date is parsed only to set endDate for the comparison and
                        // never appears in the output.
                        endDate = todate[1] + "/" + todate[2];
                    }

                    if (totime.length >= 2) {
                        timeEnd = (!endDate.equals(startDate) ? " " : "") + totime[0] + ":" + totime[1];
                    }
                }
            } catch (Exception e) {

            }
        }
        // A null end, or one without a time part, leaves timeEnd empty, so the result ends in " -
        // ".
        return dateStart + " - " + timeEnd;
    }
}
