/*
 * Formats epoch timestamps and Calendar objects into text with the pattern constants below, parses
 * text back into epoch milliseconds or Calendars, and measures the gap between two instants.
 * Formatting goes through Android's DateFormat.format, and the long overloads first wrap the value
 * in a Calendar in the default time zone. Parsing builds a new SimpleDateFormat on each call and
 * uses Locale.FRANCE unless a locale is passed. The class has only static members, and its
 * constructor throws, so it cannot be instantiated even by reflection.
 */
package fr.obrerex.common.tools;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A collection of tools for time and dates format.
 */
public final class TimeUtils {
    /**
     * Standard EU dates format.
     */
    public static final String DATE_EU_FORMAT_SLASH_YEAR = "dd/MM/yyyy";
    public static final String DATE_EU_FORMAT_YEAR = "dd-MM-yyyy";
    public static final String DATE_EU_FORMAT_YEAR_HOURS_SECONDS = "dd-MM-yyyy HH:mm:ss";
    public static final String DATE_EU_FORMAT_YEAR_HOURS = "dd-MM-yyyy HH:mm";
    public static final String DATE_EU_FORMAT_SLASH_YEAR_HOURS = "dd/MM/yyyy HH:mm";
    /**
     * The quoted 'T' is a literal separator between the date and the time, and ".SSS" is
     * milliseconds.
     */
    public static final String DATE_EU_FORMAT_TIME_ISO_WITH_TIME_ZONE = "dd-MM-yyyy'T'HH:mm:ss.SSSZ";
    /* 'Z' in SimpleDateFormat represents the time zone. */
    public static final String DATE_EU_FORMAT_YEAR_HOURS_WITH_TIME_ZONE = "dd-MM-yyyy HH:mmZ";
    /**
     * Z prints a numeric offset such as +0100 after the milliseconds.
     */
    public static final String DATE_EU_FORMAT_YEAR_HOURS_SECONDS_WITH_TIME_ZONE = "dd-MM-yyyy HH:mm:ss.SSSZ";
    /**
     * Time format, 24-hour HH:mm
     */
    public static final String DATE_HOUR = "HH:mm";

    /**
     * Standard US dates format.
     */
    public static final String DATE_US_FORMAT_SLASH_YEAR = "yyyy/MM/dd";
    public static final String DATE_US_FORMAT_YEAR = "yyyy-MM-dd";
    public static final String DATE_US_FORMAT_YEAR_HOURS_SECONDS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_US_FORMAT_YEAR_HOURS = "yyyy-MM-dd HH:mm";
    public static final String DATE_US_FORMAT_SLASH_YEAR_HOURS = "yyyy/MM/dd HH:mm";
    public static final String DATE_US_FORMAT_TIME_ISO_WITH_TIME_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /* 'Z' in SimpleDateFormat represents the time zone. */
    public static final String DATE_US_FORMAT_YEAR_HOURS_WITH_TIME_ZONE = "yyyy-MM-dd HH:mmZ";
    public static final String DATE_US_FORMAT_YEAR_HOURS_SECONDS_WITH_TIME_ZONE = "yyyy-MM-dd HH:mm:ss.SSSZ";

    /**
     * One day, 86,400,000 ms, used as the divisor that turns a millisecond gap into a count of
     * days.
     */
    private static final long DAY_IN_MS = DateUtils.DAY_IN_MILLIS;

    private TimeUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a localized phrase relative to the current time, such as a past or future span, and
     * minResolution sets the smallest unit that is reported.
     */
    public static String getRelativeTime(long previousTime, long minResolution) {
        return DateUtils.getRelativeTimeSpanString(previousTime, Calendar.getInstance().getTimeInMillis(), minResolution).toString();
    }

    public static CharSequence getHour(long timestamp) {
        return getTimeAsString(timestamp, DATE_HOUR);
    }

    public static CharSequence getHourFromCalendar(Calendar calendar) {
        return getTimeAsString(calendar, DATE_HOUR);
    }

    public static CharSequence getDateAndHourFromCalendar(Calendar calendar) {
        return getTimeAsString(calendar, DATE_EU_FORMAT_SLASH_YEAR_HOURS);
    }

    public static CharSequence getDateFromCalendar(Calendar calendar) {
        return getTimeAsString(calendar, DATE_EU_FORMAT_SLASH_YEAR);
    }

    public static CharSequence getNowDateAsString() {
        return getTimeAsString(Calendar.getInstance(), DATE_EU_FORMAT_SLASH_YEAR_HOURS);
    }

    /**
     * The timestamp is epoch milliseconds, read in the device's default time zone through the new
     * Calendar.
     */
    public static CharSequence getTimeAsString(long timestamp, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return getTimeAsString(calendar, format);
    }

    public static CharSequence getTimeAsString(Calendar calendar, String format) {
        return DateFormat.format(format, calendar);
    }

    /**
     * Uses the French locale, which only matters for patterns with text fields such as month
     * names; numeric patterns parse the same in any locale.
     */
    public static long getStringAsTime(String time, String format) throws ParseException {
        return getStringAsTime(time, format, Locale.FRANCE);
    }

    public static Calendar getStringAsCalendar(String time, String format) throws ParseException {
        return getStringAsCalendar(time, format, Locale.FRANCE);
    }

    /**
     * Throws ParseException when the start of the text does not match the pattern. Trailing text
     * after a match is ignored, and the lenient default lets out-of-range fields roll over, so day
     * 32 of January becomes 1 February.
     */
    public static long getStringAsTime(String time, String format, Locale locale) throws ParseException {
        return new SimpleDateFormat(format, locale).parse(time).getTime();
    }

    /**
     * Same parsing as above, returned as a Calendar in the default zone instead of raw
     * milliseconds.
     */
    public static Calendar getStringAsCalendar(String time, String format, Locale locale) throws ParseException {
        Date date = new SimpleDateFormat(format, locale).parse(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }


    /**
     * Signed difference in milliseconds; positive when date1 is later than date2.
     */
    public static long diffBetweenTwoDateTime(Calendar date1, Calendar date2) {
        return date1.getTimeInMillis() - date2.getTimeInMillis();
    }

    /**
     * Counts calendar days between the two dates while ignoring the time of day. The result is
     * negative when date1 is before date2.
     */
    public static int diffBetweenTwoDates(Calendar date1, Calendar date2) {
        // Clones so that the caller's Calendars keep their hours and minutes.
        Calendar d1 = (Calendar) date1.clone();
        d1.set(Calendar.HOUR_OF_DAY, 0);
        d1.set(Calendar.MINUTE, 0);
        d1.set(Calendar.SECOND, 0);
        Calendar d2 = (Calendar) date2.clone();
        d2.set(Calendar.HOUR_OF_DAY, 0);
        d2.set(Calendar.MINUTE, 0);
        d2.set(Calendar.SECOND, 0);
        // Rounding absorbs the leftover milliseconds and a 23- or 25-hour daylight-saving day. For
        // example, 3 March 18:40 and 1 March 09:15 both become midnight, and the gap of 2 ×
        // 86,400,000 ms gives 2.
        return Math.round((d1.getTimeInMillis() - d2.getTimeInMillis()) / (float) DAY_IN_MS);
    }
}
