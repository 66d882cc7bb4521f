package com.cyreria.operation.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度：doInBackground 在后台线程执行，onSuccess/onFail/onCancel 在主线程回调。
 * 同一个 Task 可以重复调度（取消或完成后再次 execute 会重置任务），重发报文时复用超时任务。
 */
public final class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * 单线程池，任务按顺序执行
     */
    private static final ScheduledExecutorService SINGLE = Executors.newSingleThreadScheduledExecutor();
    /**
     * 多线程池，任务互不等待
     */
    private static final ScheduledExecutorService CACHED =
            Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1);

    private ThreadUtils() {
    }

    public static <T> void executeBySingle(Task<T> task) {
        execute(SINGLE, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    public static <T> void executeBySingleWithDelay(Task<T> task, long delay, TimeUnit unit) {
        execute(SINGLE, task, delay, 0, unit);
    }

    /**
     * 每个周期执行一次并回调 onSuccess，直到被取消
     */
    public static <T> void executeBySingleAtFixRate(Task<T> task, long initialDelay, long period, TimeUnit unit) {
        execute(SINGLE, task, initialDelay, period, unit);
    }

    public static <T> void executeByCached(Task<T> task) {
        execute(CACHED, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    public static <T> void executeByCachedWithDelay(Task<T> task, long delay, TimeUnit unit) {
        execute(CACHED, task, delay, 0, unit);
    }

    /**
     * 取消任务：未执行的不再执行，已执行未回调的不再回调 onSuccess，随后回调 onCancel
     */
    public static void cancel(Task task) {
        // SPLCommand 的任务可以为空
        if (task != null) task.cancel();
    }

    public static void cancel(List<Task> tasks) {
        for (Task task : tasks) {
            cancel(task);
        }
    }

    private static <T> void execute(ScheduledExecutorService pool, Task<T> task,
                                    long delay, long period, TimeUnit unit) {
        if (task == null) return;
        synchronized (task) {
            // 丢弃上一次调度，重新开始
            if (task.mFuture != null) task.mFuture.cancel(false);
            final int gen = ++task.mGen;
            final boolean periodic = period > 0;
            task.mState = Task.NEW;
            Runnable r = () -> task.run(gen, periodic);
            task.mFuture = periodic ? pool.scheduleAtFixedRate(r, delay, period, unit)
                    : pool.schedule(r, delay, unit);
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public abstract static class Task<T> {
        private static final int NEW = 0;
        private static final int RUNNING = 1;
        private static final int DONE = 2;
        private static final int CANCELLED = 3;

        /**
         * 以下字段均在 synchronized(this) 中读写；mGen 每次调度加一，旧调度的结果不再回调
         */
        private int mState = NEW;
        private int mGen;
        private Future<?> mFuture;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        private void run(final int gen, final boolean periodic) {
            synchronized (this) {
                if (gen != mGen || mState != NEW) return;
                // 周期任务保持 NEW，每个周期都执行
                if (!periodic) mState = RUNNING;
            }
            try {
                final T result = doInBackground();
                deliver(gen, periodic ? NEW : RUNNING, !periodic, () -> onSuccess(result));
            } catch (Throwable t) {
                deliver(gen, periodic ? NEW : RUNNING, true, () -> onFail(t));
            }
        }

        private void deliver(final int gen, final int expect, final boolean finish, final Runnable callback) {
            MAIN.post(() -> {
                synchronized (this) {
                    // 回调前被取消或被重新调度
                    if (gen != mGen || mState != expect) return;
                    if (finish) {
                        mState = DONE;
                        mFuture.cancel(false);
                    }
                }
                callback.run();
            });
        }

        private void cancel() {
            synchronized (this) {
                if (mState != NEW && mState != RUNNING) return;
                mState = CANCELLED;
                if (mFuture != null) mFuture.cancel(true);
            }
            runOnMain(this::onCancel);
        }
    }
}
