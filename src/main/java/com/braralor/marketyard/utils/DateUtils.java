/*
 * Turns date strings and epoch milliseconds into display text: a relative "time ago" phrase, two
 * long day-month-year formats, and a current timestamp. Each call builds its own SimpleDateFormat,
 * so no formatter instance is shared between threads. Every ParseException is caught and yields an
 * empty string instead of an exception.
 */
package com.braralor.marketyard.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private final static String tag = "h";

    /**
     * Returns "" for null or empty input, for an unparseable string and for a time after now.
     * Otherwise it picks the coarsest unit that fits, moving through days, weeks, calendar months
     * and years, and below one day through hours, minutes and seconds.
     */
    public static String getTimeAgo(String dateSting) {
        try {

            if (TextUtils.isEmpty(dateSting)) {
                return "";
            }

            String strDateFormat = "yyyy-MM-dd HH:mm:SS";
            SimpleDateFormat format = new SimpleDateFormat(strDateFormat);
            // The input is read as UTC, while the current time and the calendar fields below use
            // the device default zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date oldDate = format.parse(dateSting);
            Calendar cal = Calendar.getInstance();

            long diff = cal.getTimeInMillis() - oldDate.getTime();
            if (diff < 0) {
                return "";
            }
            // Whole days, truncated: 23 hours 59 minutes gives 0 and takes the hours branch below.
            long daysLong = diff / (24 * 60 * 60 * 1000);
            if (daysLong > 0) {

                if (daysLong < 7) {
                    if (daysLong == 1) {
                        return daysLong + " day ago";
                    } else {
                        return daysLong + " days ago";
                    }
                }

                // Reached only at 7 or more days: 10 days gives 1 week and 34 days gives 4 weeks,
                // while 35 days gives 5 and falls through to months.
                int daysInt = (int) daysLong;
                int weekInt = daysInt / 7;
                if (weekInt < 5) {
                    if (weekInt == 1) {
                        return weekInt + " week ago";
                    } else {
                        return weekInt + " weeks ago";
                    }
                }

                Calendar calOld = Calendar.getInstance();
                calOld.setTime(oldDate);
                // Months come from calendar fields, not from elapsed time: a November date and a
                // February date of the next year give 12 * 1 + 1 - 10 = 3.
                int diffInMonths = 12 * (cal.get(Calendar.YEAR) - calOld.get(Calendar.YEAR)) + cal.get(Calendar.MONTH) - calOld.get(Calendar.MONTH);
                if (diffInMonths <= 12) {
                    if (diffInMonths == 1) {
                        return diffInMonths + " month ago";
                    } else {
                        return diffInMonths + " months ago";
                    }
                } else {
                    // Integer division: 13 to 23 months give 1 year and 24 give 2, while exactly
                    // 12 stays in the months branch above.
                    int year = diffInMonths / 12;
                    if (year == 1) {
                        return year + " year ago";
                    } else {
                        return year + " years ago";
                    }
                }
            } else {
                long hours = diff / (60 * 60 * 1000);
                if (hours <= 0) {
                    long minutes = diff / (60 * 1000);
                    // Under two minutes, one whole minute (60 to 119 seconds) prints "1 minute
                    // ago", and anything under 60 seconds prints seconds, so 45000 ms gives "45
                    // secs ago".
                    if (minutes == 1 || minutes == 0) {
                        if (minutes == 1) {
                            return minutes + " minute ago";
                        }
                        long seconds = diff / 1000;
                        return seconds + " secs ago";
                    } else {
                        return minutes + " minutes ago";
                    }
                } else {
                    if (hours == 1) {
                        return hours + " hour ago";
                    } else {
                        return hours + " hours ago";
                    }
                }
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return "";
    }

    public static String formatEngagementDate(String date) {

        try {
            String strDateFormat = "yyyy-MM-dd HH:mm:SS";
            // Parsed in the default zone, unlike getTimeAgo, and re-formatted with the full month
            // name in the default locale.
            Date oldDate = new SimpleDateFormat(strDateFormat).parse(date);
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMMM yyyy");
            return targetFormat.format(oldDate);
        } catch (ParseException pe) {
            Logger.error(tag, "getUserEngagementDate >> " + pe.getMessage());
        }
        return "";
    }

    public static String formatWeatherDate(String date) {

        try {

            // Keeps only the yyyy-MM-dd part before the first 'T'. Without a 'T', indexOf gives
            // -1, so substring throws StringIndexOutOfBoundsException, which this catch does not
            // handle.
            date = date.substring(0, date.indexOf("T"));
            String strDateFormat = "yyyy-MM-dd";
            Date oldDate = new SimpleDateFormat(strDateFormat).parse(date);
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMMM yyyy");
            return targetFormat.format(oldDate);
        } catch (ParseException pe) {
            Logger.error(tag, "getWeatherDate >> " + pe.getMessage());
        }
        return "";
    }

    public static String getCurrentTimestamp() {
        Calendar cal = Calendar.getInstance();
        // Local wall-clock time in the device default zone, using a 24-hour clock.
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return targetFormat.format(cal.getTime());
    }

    public static String formatDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Locale.ENGLISH fixes the month abbreviations whatever the device language. The zone is
        // the device default, so the same millis can show different days on different devices.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        return formatter.format(calendar.getTime());
    }
}
