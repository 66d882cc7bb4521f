/*
 * Activity base that tracks sent frames until a reply or timeout. Each SPLCommand is cached, its
 * bytes go to ClientManager, and its timeout task waits on ThreadUtils until a cancel method
 * matching serial, inner serial or flagKey stops the task and removes the command. Error and deny
 * replies are resent under separate counters up to mMessageRetryCount, then a dialog hands off to
 * the subclass's errorRetryStop or denyRetryStop. Progress, string and context helpers come from
 * BasicCommunicationActivity.
 */
package com.cyreria.operation.ui.basic;

import android.text.TextUtils;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class BasicQueueActivity extends BasicCommunicationActivity {
    /**
     * TAG
     */
    private static final String TAG = "BasicQueueActivity";

    /**
     * 释放锁
     */
    private static final Object CACHE_LOCK = new Object();


    /**
     * 报文重发次数
     */
    private int mMessageRetryCount = 2;

    /**
     * 错误帧重发次数
     */
    private int mErrorRetryCount = 0;

    /**
     * 否认帧重发次数
     */
    private int mDenyRetryCount = 0;

    /**
     * 报文缓存
     */
    private List<SPLCommand> QueueCache = Collections.synchronizedList(new LinkedList<>());

    /**
     * 发送报文，并执行任务
     *
     * @param command 命令参数
     */
    protected void sendThenScheduleTimeoutTask(SPLCommand command) {
        if (command == null) {
            return;
        }
        // 0. 将任务缓存
        synchronized (CACHE_LOCK) {
            QueueCache.add(command);
        }
        LogUtils.iTag(TAG, "size: " + QueueCache.size());

        // 1. 发送报文
        ClientManager.getManager().sendMsg(command.commandData());
        // 2. 任务调度
        // 通过调度缓存TimeOut任务
        ThreadUtils.executeBySingleWithDelay(command.task(),
                command.timeout(), TimeUnit.MILLISECONDS);
    }

    /**
     * 发送报文，并执行任务
     */
    protected void sendThenScheduleTimeoutTaskFixedCount(SPLCommand command) {
        // Caching and sending match the single-shot version, but the task repeats with timeout()
        // as both first delay and period, so 2000 runs it at 2 s, 4 s, 6 s until it is cancelled.
        if (command == null) {
            return;
        }
        // 0. 将任务缓存
        synchronized (CACHE_LOCK) {
            QueueCache.add(command);
        }
        LogUtils.iTag(TAG, "size: " + QueueCache.size());

        // 1. 发送报文
        ClientManager.getManager().sendMsg(command.commandData());
        // 2. 任务调度
        // 通过调度缓存TimeOut任务
        ThreadUtils.executeBySingleAtFixRate(command.task(),
                command.timeout(),
                command.timeout(),
                TimeUnit.MILLISECONDS);
    }

    /**
     * 调度计划任务
     *
     * @param callable 任务
     * @param delay    延时
     */
    protected void scheduleTimeoutTask(ThreadUtils.Task callable, long delay) {
        // Schedules a task without caching any command, so no cancel method here can find or stop
        // it. The delay is in milliseconds.
        ThreadUtils.executeBySingleWithDelay(callable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 任务完成后，取消任务。并移除
     *
     * @param serial 任务序列号
     * @return 移除的任务
     */
    public SPLCommand cancelTaskWithSerialThenRemove(final int serial) {
        // Cancels the task and then removes the command, returning it to the caller, or returns
        // null when no cached command has this serial. Only the first match is affected.
        synchronized (CACHE_LOCK) {
            Iterator<SPLCommand> iterator = QueueCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand cmd = iterator.next();
                if (cmd.serial() == serial) {
                    // 1. thread cancel + remove task
                    ThreadUtils.cancel(cmd.task());
                    // 2. remove cache
                    iterator.remove();
                    return cmd;
                }
            }
            return null;
        }
    }

    /**
     * 任务完成后，取消任务。并移除
     *
     * @param serialInner 内部任务序列号
     * @return 移除的任务
     */
    public SPLCommand cancelTaskWithSerialInnerThenRemove(final int serialInner) {
        synchronized (CACHE_LOCK) {
            Iterator<SPLCommand> iterator = QueueCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand cmd = iterator.next();
                if (cmd.serialInner() == serialInner) {
                    // 1.thread cancel + remove task
                    ThreadUtils.cancel(cmd.task());
                    // 2. remove cache
                    iterator.remove();
                    return cmd;
                }
            }
            return null;
        }
    }

    /**
     * 任务完成后，取消任务。并移除
     *
     * @param flagKey 命令的flagKey
     * @return 移除的任务
     */
    public SPLCommand cancelTaskWithKeyThenRemove(final String flagKey) {
        // A null or empty key returns null without locking or scanning.
        if (TextUtils.isEmpty(flagKey)) {
            return null;
        }
        synchronized (CACHE_LOCK) {
            Iterator<SPLCommand> iterator = QueueCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand cmd = iterator.next();
                if (cmd.flagKey().equals(flagKey)) {
                    // 1.thread cancel + remove task
                    ThreadUtils.cancel(cmd.task());
                    // 2. remove cache
                    iterator.remove();
                    return cmd;
                }
            }
            return null;
        }
    }

    /**
     * 取消所有调度
     */
    protected void cancelAllTask() {
        // Cancels every cached timeout task in one call. The commands are then removed from
        // QueueCache, so cacheSize() no longer counts them.
        synchronized (CACHE_LOCK) {
            if (!FrameUtil.isEmpty(QueueCache)) {
                final List<ThreadUtils.Task> taskList = new ArrayList<>();
                for (SPLCommand command : QueueCache) {
                    taskList.add(command.task());
                }
                // 1. 取消所有
                ThreadUtils.cancel(taskList);
                // 2. remove cache
                QueueCache.clear();
            }

        }
    }

    /**
     * 错误帧重发
     */
    protected void errorFrameRetry(SPLCommand command) {
        if (command == null) {
            return;
        }
        // With limit 2, calls one and two each resend and raise the counter, and call three shows
        // the end dialog. Confirming that dialog runs errorRetryStop and resets the counter to 0.
        if (mErrorRetryCount == mMessageRetryCount) {
            dismissProgress();
            final String content = getStringRes(R.string.end_task_frame_error_3);
            DialogUtil.showHintDialog(mContext, content, (dialog, which) -> {
                errorRetryStop();
                errorRetryCount(0);
                dialog.dismiss();
            });
        } else {
            final String content = getStringRes(R.string.retry_frame_error_courts_n);
            showProgress(String.format(Locale.CHINESE, content, mErrorRetryCount + 1));
            sendThenScheduleTimeoutTask(command);
            mErrorRetryCount++;
        }
    }

    /**
     * 停止错误帧重发
     */
    protected abstract void errorRetryStop();

    /**
     * 否认帧重试
     */
    protected void denyRetry(SPLCommand command) {
        if (command == null) {
            return;
        }
        if (mDenyRetryCount == mMessageRetryCount) {
            dismissProgress();
            String content = getStringRes(R.string.end_task_frame_deny_n);
            // The hint text names a different check when ClientManager reports a USB serial
            // transcriber, and that is read when the limit is reached, not when the retries began.
            final String check = getStringRes(isSerialModeTranscriber() ? R.string.check_module_ckq
                    : R.string.check_module_cco);
            // The first argument is mMessageRetryCount + 1, which counts the original send plus
            // every resend: 3 with the default.
            content = String.format(Locale.CHINESE, content, mMessageRetryCount + 1, check);

            DialogUtil.showHintDialog(mContext, content, (dialog, which) -> {
                denyRetryStop();
                denyRetryCount(0);
                dialog.dismiss();
            });
        } else {
            String content = getStringRes(R.string.retry_frame_deny_courts_n);
            showProgress(String.format(Locale.CHINESE, content, mDenyRetryCount + 1));
            sendThenScheduleTimeoutTask(command);
            mDenyRetryCount++;
        }
    }


    /**
     * 取消否认重发
     */
    protected abstract void denyRetryStop();

    /**
     * get queue cache size
     *
     * @return size
     */
    protected int cacheSize() {
        return QueueCache.size();
    }

    /**
     * This method can be overridden, and denyRetry reads it, so a subclass can change which check
     * hint appears without touching the retry logic.
     */
    protected boolean isSerialModeTranscriber() {
        return ClientManager.getManager().isUsbSerialTranscriber();
    }

    // region set

    /**
     * 修改报文重发次数
     *
     * @param retryCount 重发次数
     */
    protected void messageRetryCount(final int retryCount) {
        mMessageRetryCount = retryCount;
    }

    /**
     * 设置错误帧重发次数
     */
    protected void errorRetryCount(final int errorCount) {
        mErrorRetryCount = errorCount;
    }

    /**
     * 设置否认帧重发次数
     */
    protected void denyRetryCount(final int denyCount) {
        mDenyRetryCount = denyCount;
    }

    // endregion

}
