/*
 * Checks that DateUtils turns UTC server time strings into "time ago" text by the largest whole
 * unit. It also checks that the current timestamp parses back to now, and that future, blank or
 * unreadable input yields an empty string.
 */
package com.braralor.marketyard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Plain JUnit: the "time ago" text shown under comments and call history. */
public class DateUtilsTest {

    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    /** A server time string (UTC) for the given distance from now. */
    private static String ago(long millis) {
        // A negative distance gives a time in the future, as the last test uses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void elapsedTimeFallsIntoTheLargestWholeUnit() {
        // The extra five minutes are dropped, so the output stays at 3 hours.
        assertEquals("3 hours ago", DateUtils.getTimeAgo(ago(3 * HOUR + 5 * 60 * 1000)));
        assertEquals("1 day ago", DateUtils.getTimeAgo(ago(30 * HOUR)));
        assertEquals("6 days ago", DateUtils.getTimeAgo(ago(6 * DAY + HOUR)));
        // from a week on, whole weeks: 20 days is 2 weeks
        assertEquals("2 weeks ago", DateUtils.getTimeAgo(ago(20 * DAY)));
        // 400 days is past one year but short of two, so the output reads 1 year.
        assertEquals("1 year ago", DateUtils.getTimeAgo(ago(400 * DAY)));
    }

    @Test
    public void currentTimestampHasTheSecondsInItsSecondsField() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Strict parsing rejects out-of-range fields instead of rolling them over.
        format.setLenient(false);
        // No zone is set here, so the timestamp must be in the JVM default zone to land within two
        // seconds.
        long written = format.parse(DateUtils.getCurrentTimestamp()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - written) < 2000);
    }

    @Test
    public void futureBlankAndUnreadableTimesShowNothing() {
        // Minus one hour makes a time one hour ahead.
        assertEquals("", DateUtils.getTimeAgo(ago(-HOUR)));
        assertEquals("", DateUtils.getTimeAgo(""));
        assertEquals("", DateUtils.getTimeAgo("yesterday"));
    }
}
