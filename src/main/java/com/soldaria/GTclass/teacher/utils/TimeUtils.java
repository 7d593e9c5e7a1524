/*
 * Static helpers that format epoch milliseconds with SimpleDateFormat patterns, parse date strings
 * back to milliseconds, and choose a shorter display pattern for dates in the current day or year.
 * They also render durations and byte counts as readable text. Every call builds its own
 * SimpleDateFormat, so no formatter state is shared and the device's default time zone and locale
 * apply. getStrTimeLanguage relies on isTodayOfMonthOfYear and the TYPE_ codes, and the storage
 * converters use 1024-based units.
 */
package com.soldaria.GTclass.teacher.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * Selector codes for isTodayOfMonthOfYear; any other value makes it return false.
     */
    private static final int TYPE_YEAR = 0;
    private static final int TYPE_MONTH = 1;
    private static final int TYPE_DAY = 2;

    public static String getStrTime(long time) {
        System.currentTimeMillis();
        // The pattern ends in a space, so the result carries a trailing space after the seconds;
        // getStrTime2 does the same after the minutes.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        String times = sf.format(new Date(time));
        return times;
    }

    public static String getStrTime(long time, String format) {
        System.currentTimeMillis();
        SimpleDateFormat sf = new SimpleDateFormat(format);
        String times = sf.format(new Date(time));
        return times;
    }

    public static String getStrTime2(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm ");
        String times = sf.format(new Date(time));
        return times;
    }

    public static long getStringToDate(String dateString) {
        return getStringToDate(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * On a ParseException this returns the current time instead of throwing, so callers cannot
     * tell a bad string from "now".
     */
    public static long getStringToDate(String dateString, String dateFormat) {
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);
        Date date = new Date();
        try {
            date = dateFormat2.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
        return date.getTime();
    }

    public static String getStrTime3(long time) {
        // Two-digit year, month and day with no separators.
        SimpleDateFormat sf = new SimpleDateFormat("yyMMdd");
        String times = sf.format(new Date(time));
        return times;
    }

    public static String getStrTimeLanguage(String dateString) {
        return getStrTimeLanguage(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getStrTimeLanguage(String dateString, String dateFormat) {
        // time starts at now, so if parsing fails the label describes the current moment.
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);
        Date date = new Date();
        try {
            date = dateFormat2.parse(dateString);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sf;
        // Picks the shortest form that is still unambiguous: same day gives "HH:mm", same year
        // gives "MM-dd HH:mm", and anything else gives the full date.
        if (isTodayOfMonthOfYear(time, TYPE_DAY)) {
            sf = new SimpleDateFormat("HH:mm");
        } else if (isTodayOfMonthOfYear(time, TYPE_YEAR)) {
            sf = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        String times = sf.format(new Date(time));
        return times;
    }

    /**
     * Compares the instant with now in the default calendar. The result is true for the same year
     * (TYPE_YEAR), the same year and month (TYPE_MONTH), or the same year and day of year
     * (TYPE_DAY). Any exception yields false.
     */
    public static boolean isTodayOfMonthOfYear(long time, int type) {
        try {
            Calendar pre = Calendar.getInstance();
            Date predate = new Date(System.currentTimeMillis());
            pre.setTime(predate);

            Calendar cal = Calendar.getInstance();
            Date date = new Date(time);
            cal.setTime(date);

            if (type == TYPE_YEAR) {
                if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
                    return true;
                }
            } else if (type == TYPE_MONTH) {
                if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
                    int diffDay = cal.get(Calendar.MONTH) - pre.get(Calendar.MONTH);
                    if (diffDay == 0) {
                        return true;
                    }
                }
            } else if (type == TYPE_DAY) {
                if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
                    // Day of year is only compared after the years match, so the same calendar
                    // date in another year is not "today".
                    int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);
                    if (diffDay == 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getStrTimeHH(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("HH");
        String times = sf.format(new Date(time));
        return times;
    }

    public static String getStrTimeMinute(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("mm");
        String times = sf.format(new Date(time));
        return times;
    }

    public static String getStrTimedd(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("dd");
        String times = sf.format(new Date(time));
        return times;
    }

    public static int millTransFate(long millisecond) {
        int day = 0;
        // Integer division truncates: 129,600,000 ms (1.5 days) gives 1.
        day = (int) (millisecond / (24 * 60 * 60 * 1000));
        return day;
    }
    /**
     * 毫秒转时间
     */
    public static String millTransFate2(long millisecond) {
        // Splits into whole days, hours and minutes and drops seconds: 90,061,000 ms gives 1, 1
        // and 1, so the result is "1 d 1 h 1 m ".
        long day = millisecond / (24 * 60 * 60 * 1000);
        long hour = (millisecond % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        long minute = (millisecond % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
        String str = "";
        if (day > 0) {
            str += day + " d ";
        }
        if (hour > 0) {
            str += hour + " h ";
        }
        if (minute > 0) {
            str += minute + " m ";
        }
        // Anything under one minute produces "0".
        if (str.length() == 0) {
            str += 0;
        }
        return str;
    }
    /**
     * 换算文件大小
     */
    public static String convertStorage(long size,boolean danwei) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        String s = "";
        // String.format uses the default locale, so the decimal separator can differ between
        // devices.
        if (size >= gb) {
            if (danwei){
                s = String.format("%.1f", (float) size / gb) + "GB";
            }else{
                s = String.format("%.1f", (float) size / gb);
            }
        } else if (size >= mb) {
            float f = (float) size / mb;
            if (danwei){
                // Values above 100 drop the decimal: 150 × 1,048,576 bytes gives "150MB", while
                // 5.5 MB gives "5.5MB".
                s = String.format(f > 100 ? "%.0f" : "%.1f", f) + "MB";
            }else{
                s = String.format(f > 100 ? "%.0f" : "%.1f", f);
            }
        } else {
            // Sizes below 1 KB also land here as a fraction: 512 bytes gives "0.5KB".
            float f = (float) size / kb;
            if (danwei){
                s = String.format(f > 100 ? "%.0f" : "%.1f", f) + "KB";
            }else{
                s = String.format(f > 100 ? "%.0f" : "%.1f", f);
            }
        }
        return s;
    }
    /**
     * 换算文件速度
     */
    public static String convertStorageWifi(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        String s = "";
        if (size >= gb) {
            s = String.format("%.1f", (float) size / gb) + "GB/s";
        } else if (size >= mb) {
            float f = (float) size / mb;
            s = String.format(f > 100 ? "%.0f" : "%.1f", f) + "MB/s";
        } else if (size >= kb) {
            float f = (float) size / kb;
            s = String.format(f > 100 ? "%.0f" : "%.1f", f) + "KB/s";
        } else {
            // Unlike convertStorage, speeds below 1024 get their own bytes branch: 512 gives
            // "512B/s".
            s = String.format("%d", size) + "B/s";
        }
        return s;
    }
    /**
     * Returns only the unit label that convertStorage's matching branch would append, so it pairs
     * with convertStorage(size, false).
     */
    public static String convertStorageDanwei(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        String s = "";
        if (size >= gb) {
            s = "GB";
        } else if (size >= mb) {
            s = "MB";
        } else {
            float f = (float) size / kb;
            s = "KB";
        }
        return s;
    }
}
