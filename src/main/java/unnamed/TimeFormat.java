/*
 * Formats timestamps given in seconds as relative "time ago" text or as a yyyy-MM-dd day, and
 * computes year differences from the current clock. All date work goes through one static
 * Calendar, which formatDate and yearOf both reset before reading. toDate turns a whole-day count
 * since the epoch into a Date.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeFormat {

    private static Calendar calendar = Calendar.getInstance();
    private static long millisPerDay = 1000 * 60 * 60 * 24;
    private static int zoneOffset = TimeZone.getDefault().getRawOffset();

    /**
     * time is in seconds since the epoch. Each unit uses its singular key below twice the unit
     * minus one second. For example, 90 seconds gives " 1 " plus the minute key, and 7200 seconds
     * gives " 2 " plus the hours key. Every result except the zero case starts with a space.
     */
    public static String timeAgo(long time) {
        String s = null;
        long curTime = System.currentTimeMillis() / 1000;
        long prevTime = time;
        long diff = curTime - prevTime;
        if (diff < 1) {
            s = "0 " + TextUtils.translate("|:common_second");
        } else if (diff < 60) {
            s = " " + diff + " " + TextUtils.translate("|:common_seconds");
        } else if (diff < 60 * 2 - 1) {
            s = " " + (diff / 60) + " " + TextUtils.translate("|:common_minute");
        } else if (diff < 60 * 60) {
            s = " " + (diff / 60) + " " + TextUtils.translate("|:common_minutes");
        } else if (diff < 60 * 60 * 2 - 1) {
            s = " " + (diff / (60 * 60)) + " " + TextUtils.translate("|:common_hour");
        } else if (diff < 60 * 60 * 24) {
            s = " " + (diff / (60 * 60)) + " " + TextUtils.translate("|:common_hours");
        } else if (diff < 60 * 60 * 48 - 1) {
            s = " " + (diff / (60 * 60 * 24)) + " " + TextUtils.translate("|:common_day");
        } else if (diff < 60 * 60 * 24 * 365) {
            s = " " + (diff / (60 * 60 * 24)) + " " + TextUtils.translate("|:common_days");
        } else if (diff < 60 * 60 * 24 * 365 * 2 - 1) {
            s = " " + (diff / (60 * 60 * 24 * 365)) + " " + TextUtils.translate("|:common_year");
        } else {
            s = " " + (diff / (60 * 60 * 24 * 365)) + " " + TextUtils.translate("|:common_years");
        }
        return s;
    }

    public static String formatDate(long time) {
        String s = null;
        // Seconds become milliseconds, and integer division then drops the time of day. The day is
        // therefore counted in UTC before the Calendar reads it in the default zone.
        long curDate = time * 1000;
        int dayBase = (int) (curDate / millisPerDay);
        calendar.setTime(toDate(dayBase));
        // Month and day are zero-padded to two digits, so month index 2 prints as 03.
        s = calendar.get(Calendar.YEAR) + "-" + ((calendar.get(Calendar.MONTH) + 1 > 9) ? "" : "0") + (calendar.get(Calendar.MONTH) + 1) + "-" + ((calendar.get(Calendar.DATE) > 9) ? "" : "0") + calendar.get(Calendar.DATE);
        return s;
    }

    public static int yearsFromPrefix(String s) {
        if ((s == null) || (s.equals(""))) {
            return 0;
        }
        int pos = s.indexOf("-");
        String birthPart = s;
        // Adding the raw zone offset counts days in local standard time, unlike formatDate and
        // yearsSince.
        int curDate = (int) ((System.currentTimeMillis() + zoneOffset) / millisPerDay);
        if (pos != -1) {
            try {
                // Only the digits before the first dash are parsed. A prefix 30 years before the
                // current year returns 30, and the current or a later year returns 0.
                int yearsOld = Integer.parseInt(birthPart.substring(0, pos));
                if (yearOf(curDate) - yearsOld <= 0) {
                    return 0;
                }
                return yearOf(curDate) - yearsOld;
            } catch (NumberFormatException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns the current year minus epochYear, with no zone offset applied to the day count.
     */
    public static int yearsSince(int epochYear) {
        long curDate = System.currentTimeMillis();
        return yearOf((int) (curDate / millisPerDay)) - epochYear;
    }

    private static Date toDate(int dayBase) {
        // millisPerDay is a long, so the product is computed in long arithmetic and does not
        // overflow int.
        return new Date(dayBase * millisPerDay);
    }

    private static int yearOf(int date) {
        calendar.setTime(toDate(date));
        int year = calendar.get(Calendar.YEAR);
        return year;
    }
}
