/*
 * Formats the current time, or a given epoch-millisecond value, into several fixed patterns,
 * parses one of those patterns back to milliseconds, and wraps Thread.sleep. Every method builds
 * its own SimpleDateFormat with Locale.CHINESE, so no formatter state is shared between calls, and
 * all text uses the JVM default time zone.
 */
package com.cyreria.operation.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String FORMAT_TO_MINUTE = "MM月dd日HH点mm分";
    private static final String FORMAT_TO_DAY = "yyyy-MM-dd";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Fixed-width fields mean strings from one four-digit-year span sort in time order.
     */
    private static final String FORMAT_TO_CACHE_MINUTE = "yyyyMMdd-HH-mm";

    //获取现在时间
    public static long getNowMills() {
        // The result is epoch milliseconds, independent of the default time zone.
        return Calendar.getInstance().getTimeInMillis();
    }

    public static String yearMonthDay() {
        // The long is boxed to a Long, which DateFormat.format(Object) reads as epoch
        // milliseconds, and yy keeps only two year digits.
        return new SimpleDateFormat("yyMMdd", Locale.CHINESE).format(getNowMills());
    }

    public static String yearMonthDayCN() {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE).format(getNowMills());
    }
    // 年月日
    public static String getTime2Day() {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TO_DAY, Locale.CHINESE);
        return sdf.format(getNowMills());
    }
    //月日 时分
    public static String getTime2Minute() {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TO_MINUTE,
                Locale.CHINESE);
        return sdf.format(getNowMills());
    }

//  缓存时间格式			格式:"yyyyMMdd-HH-mm"
    //时间格式 精确到分钟
    public static String getTime2CacheMinute() {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TO_CACHE_MINUTE,
                Locale.CHINESE);
        return sdf.format(getNowMills());
    }

    //时间格式：yyyy-MM-dd HH:mm:ss
    public static String getNowWithSeconds() {
        return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.CHINESE).format(getNowMills());
    }

    public static String getTimeWithSeconds(long mills) {
        // The same pattern that dateTime2mills parses, so the two round-trip to the second.
        return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.CHINESE).format(mills);
    }

    //时间格式  yyMMddHHmm
    public static String getNowWithMinuteNoSymbol() {
        return new SimpleDateFormat("yyMMddHHmm", Locale.CHINESE).format(getNowMills());
    }

    //获取当前时间格式  yyMMddHHmmss
    public static String getSecondTimeNoSymbol() {
        //yyMMddHHmmss
        return new SimpleDateFormat("yyMMddHHmmss", Locale.CHINESE).format(getNowMills());
    }

    public static String getSecondTimeNoSymbol(long mills) {
        //yyMMddHHmmss
        return new SimpleDateFormat("yyMMddHHmmss", Locale.CHINESE).format(mills);
    }

    /**
     * 将格式为dateTime的字符串转换为long类型的时间戳
     */
    public static long dateTime2mills(String dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.CHINESE);

        try {
            // The parser is lenient by default, so out-of-range fields roll over instead of
            // failing. A null argument throws NullPointerException, which is not caught here.
            Date date = simpleDateFormat.parse(dateTime);

            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A ParseException ends here, giving the same value as the epoch instant itself.
        return 0;
    }

    public static void sleep(long mills) {
        try {
            // A negative argument throws IllegalArgumentException, which is not caught.
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A private constructor means the class is only used through its static methods.
     */
    private TimeUtil() {
    }

}
