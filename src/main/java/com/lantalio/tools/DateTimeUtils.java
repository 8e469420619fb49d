/*
 * Static helpers for java.util.Calendar: the current time, parsing the single pattern yyyy-MM-dd
 * HH:mm:ss, adding days on a copy, and formatting with any SimpleDateFormat pattern; each call
 * builds its own formatter.
 */
package com.lantalio.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtils {

    public static Calendar getCurrentDateTime() {
        return Calendar.getInstance();
    }

    /** Parses "yyyy-MM-dd HH:mm:ss". */
    public static Calendar getCalendar(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
        } catch (ParseException e) {
            // An unparseable string becomes an unchecked IllegalArgumentException whose message is
            // the input itself.
            throw new IllegalArgumentException(dateTime, e);
        }
        return calendar;
    }

    /** A new calendar days after the given one. */
    public static Calendar getDateAdd(Calendar calendar, int days) {
        // Cloning leaves the caller's calendar unchanged; Calendar.DATE rolls over month and year
        // ends, and negative days move backwards.
        Calendar added = (Calendar) calendar.clone();
        added.add(Calendar.DATE, days);
        return added;
    }

    public static String printCalendarByPattern(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }
}
