/*
 * Queues protocol commands and sends them one at a time from a background Polling thread through
 * ClientManager. After each send it schedules that command's timeout task. Two static lists are
 * shared by all instances: splCommandList is the queue the thread consumes, and splCommandCache
 * keeps commands until a caller removes them by key, serial or instance. In concurrent mode
 * sizeInSending counts commands in flight, and the limit comes from getConcurrentSize. Typical use
 * is addCommandCache, then startPolling, then a removal as each reply arrives, then stopPolling,
 * which resets all shared state.
 */
package com.cyreria.operation.ui.debug;

import android.text.TextUtils;

import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.constants.DebugConstant;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgQueueSender {

    private static final String TAG = "MQS";

    /**
     * WAIT_LONG is the idle and back-off sleep. WAIT_SHORT is the pause after each send.
     */
    private static final long WAIT_LONG = 1000L;
    private static final long WAIT_SHORT = 600L;

    /**
     * Static, so the in-flight count is shared by every instance.
     */
    private static AtomicInteger sizeInSending = new AtomicInteger(0);
    private static final List<SPLCommand> splCommandCache = Collections.synchronizedList(new ArrayList<>());
    /**
     * A LinkedList, because Polling removes from the head (index 0) on every send.
     */
    private static final List<SPLCommand> splCommandList = Collections.synchronizedList(new LinkedList<>());

    private Polling pollingRunnable;
    private boolean needWaitCco;
    private boolean isConcurrent;
    private boolean isTemporary;

    public void addCommandCache(SPLCommand command) {
        if (command == null) {
            return;
        }
        // The queue entry is used up when sent. The cache entry stays until one of the remove or
        // cancel methods drops it.
        splCommandList.add(command);
        splCommandCache.add(command);
    }

    /**
     * 移除命令
     *
     * @param key 标记
     */
    public void removeCommandCache(Object key) {
        if (key == null) {
            return;
        }
        synchronized (splCommandCache) {
            Iterator<SPLCommand> iterator = splCommandCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand next = iterator.next();
                // Only the first match is removed, because of the break. Duplicate keys need one
                // call each.
                if (next.flagKey().equals(key)) {
                    iterator.remove();
                    boolean queued = splCommandList.remove(next);
                    // Decrements only in concurrent mode for a command already sent, matching
                    // Polling, which increments only in that mode and only when it sends.
                    if (isConcurrent && !queued) {
                        decrement();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 根据标记移除命令
     *
     * @param id 命令标记
     */
    public void removeCommandWithId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (splCommandCache) {
            Iterator<SPLCommand> iterator = splCommandCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand next = iterator.next();
                // Calls equals on id, so a cached command whose flagKey is null is simply skipped.
                if (id.equals(next.flagKey())) {
                    iterator.remove();
                    boolean queued = splCommandList.remove(next);
                    if (isConcurrent && !queued) {
                        decrement();
                    }
                    break;
                }
            }
        }
    }

    public void removeCommandCache(SPLCommand command) {
        if (command == null) {
            return;
        }
        // Cancels the timeout task first. If this exact command is not in the cache, it falls back
        // to matching by its flagKey.
        ThreadUtils.cancel(command.task());
        boolean queued = splCommandList.remove(command);
        if (splCommandCache.remove(command)) {
            if (isConcurrent && !queued) {
                decrement();
            }
        } else {
            removeCommandWithId(command.flagKey());
        }
    }

    /**
     * 移除命令
     *
     * @param serial 序列号
     */
    public void removeCommandWithSerial(int serial) {
        synchronized (splCommandCache) {
            Iterator<SPLCommand> iterator = splCommandCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand next = iterator.next();
                if (serial == next.serial()) {
                    iterator.remove();
                    boolean queued = splCommandList.remove(next);
                    if (isConcurrent && !queued) {
                        decrement();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 取消任务并移除缓存
     *
     * @param key 标记
     */
    public void cancelTaskWithKeyThenRemove(Object key) {
        if (key == null) {
            return;
        }
        synchronized (splCommandCache) {
            Iterator<SPLCommand> iterator = splCommandCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand next = iterator.next();
                if (next.flagKey().equals(key)) {
                    // Unlike removeCommandCache(Object), this also cancels the matched command's
                    // pending timeout task.
                    ThreadUtils.cancel(next.task());
                    iterator.remove();
                    boolean queued = splCommandList.remove(next);
                    if (isConcurrent && !queued) {
                        decrement();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 取消任务并移除缓存
     *
     * @param serial 序列号
     */
    public void cancelTaskWithSerialThenRemove(int serial) {
        synchronized (splCommandCache) {
            Iterator<SPLCommand> iterator = splCommandCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand next = iterator.next();
                if (serial == next.serial()) {
                    ThreadUtils.cancel(next.task());
                    iterator.remove();
                    boolean queued = splCommandList.remove(next);
                    if (isConcurrent && !queued) {
                        decrement();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 根据序列号获取命令标记
     *
     * @param serial 序列号
     * @return 地址域
     */
    public String addressGetWithSerial(int serial) {
        synchronized (splCommandCache) {
            Iterator<SPLCommand> iterator = splCommandCache.iterator();
            while (iterator.hasNext()) {
                SPLCommand next = iterator.next();
                if (serial == next.serial()) {
                    return next.flagKey();
                }
            }
        }
        // Returns an empty string, not null, when no cached command has this serial.
        return "";
    }

    /**
     * 是否接受并发消息
     *
     * @param concurrent 是否并发
     */
    public void concurrent(boolean concurrent) {
        isConcurrent = concurrent;
    }

    /**
     * While true, Polling sends nothing. decrement clears it once the in-flight count drops below
     * the limit.
     */
    public void waitCco(boolean needWait) {
        needWaitCco = needWait;
    }

    private boolean isPollingStart() {
        return pollingRunnable != null && pollingRunnable.isPolling();
    }

    /**
     * 开始轮询发送命令
     */
    public void startPolling() {
        // Stops any previous thread first. The one-second sleep on the caller's thread lets the
        // old loop reach its next flag check before the new thread starts.
        if (pollingRunnable != null) {
            pollingRunnable.endPolling();
            pollingRunnable = null;
            TimeUtil.sleep(WAIT_LONG);
        }

        pollingRunnable = new Polling();
        pollingRunnable.start();
    }

    /**
     * 结束轮询发送命令
     */
    public void stopPolling() {
        if (isPollingStart()) {
            pollingRunnable.endPolling();
        }
        // Resets the shared lists, counter and flags even when no thread was polling.
        restoreSender();
    }

    private class Polling extends Thread {

        private boolean pollingStart = true;

        Polling() {

        }

        @Override
        public void run() {
            while (pollingStart) {
                // Each pass either sends one command or sleeps WAIT_LONG. It sleeps when waiting
                // for the CCO or when the queue is empty.
                if (!needWaitCco && splCommandList.size() > 0) {
                    // When in-flight commands already reach the limit, the command stays queued
                    // and is retried after WAIT_LONG.
                    if (isConcurrent && !canSendCommand()) {
                        TimeUtil.sleep(WAIT_LONG);
                        continue;
                    }

                    SPLCommand command;
                    synchronized (splCommandList) {
                        command = splCommandList.isEmpty() ? null : splCommandList.remove(0);
                    }
                    // A command with empty data is dropped from the queue without being sent, but
                    // its cache entry remains.
                    if (command != null && !FrameUtil.isEmpty(command.commandData())) {
                        LogUtils.iTag(TAG, "CS -> " + cacheSize() + ", IS -> " + inSendingSize());
                        ClientManager.getManager().sendMsg(command.commandData());

                        if (isConcurrent) {
                            increment();
                        }

                        // The timeout task runs after command.timeout() milliseconds unless a
                        // removal or cancel method cancels it first.
                        ThreadUtils.executeBySingleWithDelay(command.task(), command.timeout(), TimeUnit.MILLISECONDS);

                        // Keeps at least WAIT_SHORT between sends.
                        TimeUtil.sleep(WAIT_SHORT);
                    }
                } else {
                    TimeUtil.sleep(WAIT_LONG);
                }
            }
        }

        void endPolling() {
            pollingStart = false;
        }

        boolean isPolling() {
            return pollingStart;
        }
    }

    private boolean canSendCommand() {
        return sizeInSending.get() < getConcurrentSize();
    }

    public void setTemporary(boolean temporary) {
        isTemporary = temporary;
    }

    /**
     * Temporary mode forces the limit to 1. A USB serial CCO or transcriber link allows 4, and any
     * other link 1. For example, on a CCO with 4 in flight, canSendCommand is false until a reply
     * triggers decrement.
     */
    public int getConcurrentSize() {
        if (isTemporary) {
            return 1;
        }
        if (ClientManager.getManager().isUsbSerialCCO() || ClientManager.getManager().isUsbSerialTranscriber()) {
            return DebugConstant.CONCURRENT_READING_SIZE;
        } else {
            return 1;
        }
    }

    public void increment() {
        sizeInSending.incrementAndGet();
    }

    /**
     * 消息处理完成后调用
     */
    public void decrement() {
        // With a limit of 4, going from 4 in flight to 3 also clears waitCco, so polling resumes.
        if (sizeInSending.decrementAndGet() < getConcurrentSize()) {
            waitCco(false);
        }
    }

    public int inSendingSize() {
        return sizeInSending.get();
    }

    public int cacheSize() {
        return splCommandCache.size();
    }

    /**
     * Cancels every cached command's timeout task. It leaves both lists and the counter untouched.
     */
    public void cancelAllTask() {
        synchronized (splCommandCache) {
            if (!FrameUtil.isEmpty(splCommandCache)) {
                List<ThreadUtils.Task> taskList = new ArrayList<>();
                for (SPLCommand cache : splCommandCache) {
                    taskList.add(cache.task());
                }
                ThreadUtils.cancel(taskList);
            }
        }
    }

    /**
     * Clears the queue, cache and counter, and turns off waitCco and concurrent mode. Scheduled
     * timeout tasks are not cancelled here; cancelAllTask does that.
     */
    public void restoreSender() {
        sizeInSending.set(0);
        splCommandList.clear();
        splCommandCache.clear();
        waitCco(false);
        concurrent(false);
    }

}
