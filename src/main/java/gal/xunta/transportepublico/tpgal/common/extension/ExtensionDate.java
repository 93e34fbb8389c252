/*
 * Formats, parses, shifts and compares java.util.Date values with SimpleDateFormat and Calendar,
 * in the default locale and time zone. The private format, parse and add helpers do the work for
 * the public methods. The day checks first cut both dates to midnight with removeHour. The "HH:mm"
 * helpers build times on a fixed day, so only the clock time counts.
 */
package gal.xunta.transportepublico.tpgal.common.extension;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers, the partner of ExtensionString.toDate. Formatting a null date gives null, and
 * parsing null or bad text gives null.
 */
public class ExtensionDate
{
    private static String format(Date date, String pattern) {
        // A new formatter is made on each call, so no formatter is shared between threads.
        return date != null ? new SimpleDateFormat(pattern, Locale.getDefault()).format(date) : null;
    }

    private static Date parse(String text, String pattern) {
        try {
            if (text != null) {
                // The default formatter is lenient, so out-of-range fields roll over instead of
                // failing. parse(String) also ignores text after a valid match.
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            }
        } catch (Exception exception) {
            // The failure is logged and falls through to the null return.
            Log.e("", "", exception);
        }
        return null;
    }

    public static String toDaySlashMonthSlashYear(Date date) {
        return format(date, "dd/MM/yyyy");
    }

    public static String toDaySlashMonthSlashYearAndHourColonMinute(Date date) {
        return format(date, "dd/MM/yyyy HH:mm");
    }

    public static Date fromDaySlashMonthSlashYearAndHourColonMinute(String text) {
        return parse(text, "dd/MM/yyyy HH:mm");
    }

    public static String toYearDashMonthDashDayAndHourColonMinute(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    public static String toYearDashMonthDashDayLetterTHourColonMinuteColonSecond(Date date) {
        return format(date, "yyyy-MM-dd'T'HH:mm:ss");
    }

    public static Date fromYearDashMonthDashDay(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    private static Date add(Date date, int field, int amount) {
        // date must be non-null; Calendar carries the day over month and year ends.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date substractDays(Date date, int days) {
        return addDays(date, -days);
    }

    public static Date addMonths(Date date, int months) {
        // A month-end day is clamped; for example, the 31st plus one month lands on the last day
        // of a 30-day month.
        return add(date, Calendar.MONTH, months);
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static Date removeHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The same day at the given "HH:mm".
     */
    public static Date setHour(Date date, String hourColonMinute) {
        String[] parts = hourColonMinute.split(":");
        // The hours and minutes are added to midnight rather than set. For example, "08:30" is
        // midnight plus 8 h plus 30 min. Text without a colon throws.
        return add(add(removeHour(date), Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0])), Calendar.MINUTE, Integer.parseInt(parts[1]));
    }

    /**
     * Day comparisons: the time of day plays no part.
     */
    public static boolean isAfterToday(Date date) {
        return removeHour(date).after(removeHour(new Date()));
    }

    public static boolean isBeforeToday(Date date) {
        return removeHour(date).before(removeHour(new Date()));
    }

    /**
     * True when the day of date comes before today plus days.
     */
    public static boolean isBeforeThisDays(Date date, int days) {
        // With days 0 this is the same as isBeforeToday; with days 1, today also counts.
        return removeHour(date).before(addDays(removeHour(new Date()), days));
    }

    /**
     * a - b in milliseconds, both "HH:mm" times of the same day.
     */
    public static long subtractTwoTimes(String a, String b) {
        // Both times sit on the local day of the epoch instant, so the result is negative when a
        // is earlier. For example, "10:15" minus "09:00" gives 4500000.
        return setHour(new Date(0), a).getTime() - setHour(new Date(0), b).getTime();
    }

    /**
     * E.g. 3900000 gives "1 h 5 min" and 300000 gives "5 min".
     */
    public static String convertIntervalInMillisecondsToHumanReadable(long milliseconds) {
        // Integer division drops leftover seconds, so 59999 gives "0 min", and a whole hour prints
        // "1 h 0 min".
        long minutes = milliseconds / 60000;
        return (minutes >= 60 ? (minutes / 60) + " h " : "") + (minutes % 60) + " min";
    }
}
