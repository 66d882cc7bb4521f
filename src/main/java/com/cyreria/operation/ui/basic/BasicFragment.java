/*
 * Fragment base that sends protocol frames and tracks each one until a reply or timeout. A send
 * caches the SPLCommand, hands its bytes to ClientManager and schedules its timeout task on
 * ThreadUtils. The reply path then calls a cancel method by serial, inner serial or flagKey to
 * stop that task and drop the command. Error and deny replies are resent under separate counters
 * up to mMessageRetryCount, after which a dialog passes control to the subclass's errorRetryStop
 * or denyRetryStop.
 */
package com.cyreria.operation.ui.basic;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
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

public abstract class BasicFragment extends Fragment {
    /**
     * TAG
     */
    protected static String TAG = "ConcentratorFragment";

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * APP 上下文
     */
    protected SPLApplication mApplication;

    /**
     * progressDialog,异步操作时模态窗口
     */
    private ProgressDialog mProgressDialog;

    /**
     * 报文缓存
     */
    private List<SPLCommand> QueueCache = Collections.synchronizedList(new LinkedList<>());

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
     * Attach
     */
    @Override
    public void onAttach(@NonNull Context context) {
        // The fields are set before super.onAttach so every later call finds them ready. The
        // progress dialog is created once per attach and reused by showProgress and
        // dismissProgress.
        mContext = context;
        mProgressDialog = DialogUtil.createProgressDialog(mContext);
        mApplication = (SPLApplication) context.getApplicationContext();

        super.onAttach(context);
    }

    /**
     * 获取字符串资源
     *
     * @param stringId 字符串id
     * @return 字符串
     */
    protected String getStringRes(@StringRes int stringId) {
        return getResources().getString(stringId);
    }

    /**
     * 显示进度状态框，简单一次
     *
     * @param message message
     */
    protected void showProgress(final String message) {
        DialogUtil.showProgressDialog(mProgressDialog, message);
    }

    /**
     * 撤销进度状态框
     */
    protected void dismissProgress() {
        DialogUtil.dismissProgressDialog(mProgressDialog);
    }

    /**
     * 报文重发次数
     */
    protected void messageRetryCount(final int retry) {
        mMessageRetryCount = retry;
    }

    /**
     * 设置错误帧重发次数
     */
    protected void errorRetryCount(final int retry) {
        mErrorRetryCount = retry;
    }

    /**
     * 设置否认帧重发次数
     */
    protected void denyRetryCount(final int retry) {
        mDenyRetryCount = retry;
    }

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
        QueueCache.add(command);
        int size = QueueCache.size();
        LogUtils.iTag(TAG, "size: " + size);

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
        // Caching and sending work as above, but the task is scheduled at a fixed rate with
        // timeout() as both the first delay and the period. A timeout of 3000 runs it at 3 s, 6 s,
        // 9 s and onward until it is cancelled.
        if (command == null) {
            return;
        }
        // 0. 将任务缓存
        QueueCache.add(command);
        int size = QueueCache.size();
        LogUtils.iTag(TAG, "size: " + size);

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
     * 任务完成后，取消任务。并移除
     *
     * @param serial 任务序列号
     * @return 移除的任务
     */
    public SPLCommand cancelTaskWithSerialThenRemove(final int serial) {
        // Stops the scheduled task before dropping the command and returns the removed command so
        // the caller can read its data. Null means no cached command had this serial.
        synchronized (QueueCache) {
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
        // Searches the same way as the serial lookup but matches serialInner. Only the first match
        // is cancelled and removed.
        synchronized (QueueCache) {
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
        // A null or empty key returns null without taking the lock or scanning the cache.
        if (TextUtils.isEmpty(flagKey)) {
            return null;
        }
        synchronized (QueueCache) {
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
        // Cancels the timeout task of every cached command in one ThreadUtils call but leaves the
        // commands in QueueCache, so cacheSize() and getSPLCommand still see them afterwards.
        synchronized (QueueCache) {
            if (!FrameUtil.isEmpty(QueueCache)) {
                final List<ThreadUtils.Task> taskList = new ArrayList<>();
                for (SPLCommand command : QueueCache) {
                    taskList.add(command.task());
                }
                // 1. 取消所有
                ThreadUtils.cancel(taskList);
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
        // Reaching the limit ends the retries. With limit 2, the first call shows attempt 1,
        // resends and sets the counter to 1. The second call shows attempt 2 and sets it to 2, and
        // the third opens the end dialog. In this class the counter returns to 0 only when the
        // user confirms that dialog, after errorRetryStop runs.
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
            // The attempt shown is the counter plus one, and the counter rises only after the
            // resend is scheduled.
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
        // Follows the same pattern as errorFrameRetry but with its own counter, so error and deny
        // retries are counted separately while sharing one limit.
        if (mDenyRetryCount == mMessageRetryCount) {
            dismissProgress();
            String content = getStringRes(R.string.end_task_frame_deny_n);
            final String check = getStringRes(R.string.check_courts);
            // The first format argument is mMessageRetryCount + 1, which is 3 with the default and
            // equals the first send plus two resends.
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
     */
    protected int cacheSize() {
        return QueueCache.size();
    }


    /**
     * 获取SPLCommand
     *
     * @param flagKey command key
     * @return spl command
     */
    protected SPLCommand getSPLCommand(final String flagKey) {
        // Looks up without removing or cancelling. Returns the first cached command whose flagKey
        // equals the argument, or null for a null, empty or unknown key.
        if (TextUtils.isEmpty(flagKey)) {
            return null;
        }

        synchronized (QueueCache) {
            for (SPLCommand command : QueueCache) {
                if (command.flagKey().equals(flagKey)) {
                    return command;
                }
            }
            return null;
        }
    }
}
