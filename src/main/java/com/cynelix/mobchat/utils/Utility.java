/*
 * Formats the current time and converts date strings, using the default locale and the device time
 * zone. Conversions give "" for blank or unparsable input instead of throwing.
 */
package com.cynelix.mobchat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

    public static String getSystemTimeAMPM() {
        // "hh" is the 12-hour clock and "aa" the AM/PM marker, so 13:05:09 becomes "01:05:09 PM"
        // in English locales.
        return formatNow("hh:mm:ss aa");
    }

    public static String getSystemDate() {
        return formatNow("MM/dd/yyyy");
    }

    public static String getCurrentTimeStamp() {
        return formatNow("yyyy-MM-dd hh:mm:ss aa");
    }

    private static String formatNow(String pattern) {
        // A new SimpleDateFormat is made on each call because one instance is not safe to share
        // across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String convertDateTime(String inPattern, String outPattern, String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(outPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    public static String getGmtOffsetString(int rawOffsetMillis) {
        // Example: -19800000 ms gives 330 minutes and sign "-", so 330/60 = 5 and 330%60 = 30
        // produce "GMT-05:30".
        int offsetMinutes = Math.abs(rawOffsetMillis) / 60000;
        String sign = rawOffsetMillis < 0 ? "-" : "+";
        return String.format(Locale.US, "GMT%s%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    public static String convertDateOnlyToSendSchedule(String date) {
        // "M-d-yyyy" accepts one- or two-digit months and days, and the output pads them, so month
        // 3 becomes "03".
        return convertDateTime("M-d-yyyy", "MM/dd/yyyy", date);
    }
}
