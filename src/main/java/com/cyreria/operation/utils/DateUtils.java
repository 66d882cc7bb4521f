package com.cyreria.operation.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 当前时间，精确到毫秒：yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getcurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE).format(new Date());
    }

    /**
     * 从 startMillis 到现在经过的时间：HH:mm:ss（小时不封顶）
     */
    public static String getDatePoor(long startMillis) {
        long seconds = Math.max(0, System.currentTimeMillis() - startMillis) / 1000;
        return String.format(Locale.CHINESE, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
