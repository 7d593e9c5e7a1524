package com.soldaria.GTclass.student.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The teacher side's TimeUtils (getStrTimeLanguage and the rest) plus the helpers the student
 * screens use.
 */
public class TimeUtils extends com.soldaria.GTclass.teacher.utils.TimeUtils {

    /** Epoch seconds as text to "yyyy-MM-dd HH:mm"; unparseable input gives "". */
    public static String getStrTime(String seconds) {
        try {
            long time = Long.parseLong(seconds.trim()) * 1000L;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        } catch (Exception e) {
            return "";
        }
    }

    /** Now as "yyyy-MM-dd HH:mm". */
    public static String getCurrentHour() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Milliseconds of date read with pattern; the current time if it cannot be read. */
    public static long getTimeStamp(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /** First day of the month (month 1-12) as "yyyy-MM-dd". */
    public static String getMonthFirstDay(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /** Last day of the month (month 1-12) as "yyyy-MM-dd". */
    public static String getMonthLastDay(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /** Calendar at a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm", "yyyy-MM-dd") time; now if unreadable. */
    public static Calendar getCalendar(String time) {
        Calendar cal = Calendar.getInstance();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                cal.setTime(new SimpleDateFormat(pattern).parse(time));
                return cal;
            } catch (ParseException e) {
                // try the next pattern
            } catch (NullPointerException e) {
                break;
            }
        }
        return cal;
    }
}
