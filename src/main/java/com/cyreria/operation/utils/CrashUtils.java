/*
 * Records exceptions to text files. init stores the directory and installs a default handler that
 * saves the throwable, passes the file path to the listener, then ends the process.
 * saveThrowableMsg uses the same save for caught exceptions without ending anything. Until init
 * runs, the directory is null, so save only prints the stack trace and returns null.
 */
package com.cyreria.operation.utils;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.cyreria.operation.cache.FileCacheUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获异常写入崩溃目录，回调监听后结束进程。
 */
public final class CrashUtils {

    private static final String TAG = "CrashUtils";
    private static String sCrashDir;

    private CrashUtils() {
    }

    /**
     * @param crashDirPath 崩溃日志目录
     * @param listener     写完日志后回调（如重新打开连接页面）
     */
    public static void init(String crashDirPath, final OnCrashListener listener) {
        // A trailing separator is added when missing, so "/crash" becomes "/crash/" and file names
        // can be appended directly.
        sCrashDir = crashDirPath.endsWith(File.separator) ? crashDirPath : crashDirPath + File.separator;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The handler runs for any thread that has no handler of its own.
            String path = save(e);
            if (listener != null) {
                listener.onCrash(path, e);
            }
            // 主线程已无法继续，结束进程，回调里启动的页面在新进程中打开
            Process.killProcess(Process.myPid());
            System.exit(10);
        });
    }

    /**
     * 保存非致命异常到崩溃目录
     */
    public static void saveThrowableMsg(Throwable e) {
        save(e);
    }

    private static String save(Throwable e) {
        e.printStackTrace();
        // 存储权限未授予时不会 init
        if (sCrashDir == null) return null;
        // Milliseconds in the name keep two crashes within the same second apart; writing replaces
        // any existing file of that name.
        String now = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.CHINESE).format(new Date());
        String head = "************* Log Head ****************\nTime Of Crash      : " + now
                + "\nDevice Manufacturer: " + Build.MANUFACTURER
                + "\nDevice Model       : " + Build.MODEL
                + "\nAndroid Version    : " + Build.VERSION.RELEASE
                + "\nAndroid SDK        : " + Build.VERSION.SDK_INT
                + "\n************* Log Head ****************\n\n";
        String path = sCrashDir + now + ".txt";
        if (!FileCacheUtil.writeFileFromString(path, head + ThrowableUtils.getFullStackTrace(e))) {
            Log.e(TAG, "write " + path + " failed!");
        }
        // The path is returned even if the write failed, so the listener may get a file that does
        // not exist.
        return path;
    }

    public interface OnCrashListener {
        /**
         * @param crashLogPath 日志文件路径
         */
        void onCrash(String crashLogPath, Throwable e);
    }
}
