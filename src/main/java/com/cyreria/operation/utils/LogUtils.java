package com.cyreria.operation.utils;

import android.util.Log;

/**
 * 日志打印：带 TAG 输出到 logcat，开关关闭时不输出。
 */
public final class LogUtils {

    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void iTag(String tag, Object... contents) {
        log(Log.INFO, tag, contents);
    }

    public static void wTag(String tag, Object... contents) {
        log(Log.WARN, tag, contents);
    }

    public static void eTag(String tag, Object... contents) {
        log(Log.ERROR, tag, contents);
    }

    private static void log(int priority, String tag, Object... contents) {
        if (!CONFIG.mLogSwitch) return;
        // 多个内容以空格连接为一条日志
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(content);
        }
        Log.println(priority, tag, sb.toString());
    }

    public static final class Config {
        private volatile boolean mLogSwitch = true;

        private Config() {
        }

        /**
         * 打印开关
         */
        public Config setLogSwitch(boolean logSwitch) {
            mLogSwitch = logSwitch;
            return this;
        }
    }
}
