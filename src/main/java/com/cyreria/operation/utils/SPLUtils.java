/*
 * Gives app-wide helpers around SPLApplication: picking the best available context, checking
 * whether the app's process is in the foreground, reading version name and code through the
 * package manager, and running background work. doAsync hands a Task to a shared pool of three
 * threads. The task runs doInBackground there and, unless cancelled or failed, passes the result
 * to its callback through SPLApplication.spl().mainRunnable. Task state leaves NEW only once, so
 * the callback runs at most once.
 */
package com.cyreria.operation.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.cyreria.operation.SPLApplication;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SPLUtils {

    /**
     * Shared by every doAsync call; at most three tasks run at once and further ones wait in the
     * pool's queue.
     */
    private static final ExecutorService UTIL_POOL = Executors.newFixedThreadPool(3);

    private SPLUtils() {
    }

    static Context getTopActivityOrApp() {
        if (isAppForeground()) {
            // 如果app在前台那么就默认返回当前的activity
            ContextWrapper topActivity = SPLApplication.spl().topActivity();
            // Falls back to the application when no top activity is known; in the background the
            // application context is always returned.
            return (topActivity == null ? SPLApplication.spl() : topActivity);
        } else {
            return SPLApplication.ctx();
        }
    }

    /**
     * 判断app是否在前台
     *
     * @return are app in the foreground
     */
    static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) SPLApplication.ctx().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
        if (info == null || info.size() == 0) return false;
        // True only when some running process both has foreground importance and has exactly this
        // app's package name as its process name.
        for (ActivityManager.RunningAppProcessInfo aInfo : info) {
            if (aInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && aInfo.processName.equals(SPLApplication.ctx().getPackageName())) {
                return true;
            }
        }
        return false;
    }



    /**
     * 获取版本名
     */
    public static String getAppVersionName() {
        return getAppVersionName(SPLApplication.spl().getPackageName());
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getAppVersionCode() {
        return getAppVersionCode(SPLApplication.spl().getPackageName());
    }

    /**
     * 根据包名获取版本名
     *
     * @param packageName 包名
     */
    public static String getAppVersionName(String packageName) {
        // Returns an empty string for null or whitespace-only names and for packages that are not
        // found.
        if (isSpace(packageName)) return "";
        try {
            PackageInfo pi = SPLApplication.spl().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? "" : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppVersionCode(String packageName) {
        // -1 marks a blank name or a package that is not found.
        if (isSpace(packageName)) return -1;
        try {
            PackageInfo pi = SPLApplication.spl().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * True for null, empty or all-whitespace strings.
     */
    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * app位于前台 还是后台的监听
     */
    public interface OnAppStatusChangedListener {
        void onForeground();
        void onBackground();
    }

    public static <T> Task<T> doAsync(Task<T> task) {
        UTIL_POOL.execute(task);
        return task;
    }

    public static abstract class Task<Result> implements Runnable {

        private static final int NEW = 0;
        private static final int COMPLETING = 1;
        private static final int CANCELLED = 2;
        private static final int EXCEPTIONAL = 3;

        /**
         * State moves from NEW to exactly one of COMPLETING, CANCELLED or EXCEPTIONAL; volatile
         * makes a cancel from another thread visible to the worker.
         */
        private volatile int state;
        private Callback<Result> mCallback;

        public Task(Callback<Result> cb) {
            mCallback = cb;
            state = NEW;
        }

        protected abstract Result doInBackground();

        @Override
        public void run() {
            try {
                Result t = doInBackground();
                // cancel does not stop doInBackground; it only keeps the callback from being
                // posted if it lands before this check.
                synchronized (this) {
                    if (state != NEW) return;
                    state = COMPLETING;
                }
                SPLApplication.spl().mainRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onCall(t);
                    }
                });
            } catch (Throwable th) {
                // A throw from doInBackground is swallowed and marks the task EXCEPTIONAL, so the
                // callback is never called.
                synchronized (this) {
                    if (state != NEW) return;
                    state = EXCEPTIONAL;
                }
            }
        }

        public synchronized void cancel() {
            if (state != NEW) return;
            state = CANCELLED;
        }

        /**
         * True after completion, failure or cancellation alike.
         */
        public boolean isDone() {
            return state != NEW;
        }

        public boolean isCanceled() {
            return state == CANCELLED;
        }
    }

    public interface Callback<T> {
        void onCall(T data);
    }

    public static final class FileProvider4SPL extends FileProvider {
        @Override
        public boolean onCreate() {
            return true;
        }
    }

}
