/*
 * Adds a queued command sender to the communication base so screens can keep several commands in
 * flight. Each activity builds its own MsgQueueSender in onCreate, restores it and switches it to
 * concurrent mode; the protected methods forward to it. Subclasses start and stop polling
 * explicitly, since nothing here starts it.
 */
package com.cyreria.operation.ui.basic;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.constants.DebugConstant;
import com.cyreria.operation.ui.debug.MsgQueueSender;
import com.cyreria.operation.ui.model.SPLCommand;

/**
 * 支持并发命令
 */
public abstract class BasicConcurrentActivity extends BasicCommunicationActivity {

    private MsgQueueSender msgQueueSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        msgQueueSender = new MsgQueueSender();
        msgQueueSender.restoreSender();
        msgQueueSender.concurrent(true);
    }

    protected void startSenderPolling() {
        msgQueueSender.startPolling();
    }

    protected void stopSenderPolling() {
        msgQueueSender.stopPolling();
    }

    protected void waitCco(boolean timeout) {
        msgQueueSender.waitCco(timeout);
    }

    protected int senderCacheSize() {
        return msgQueueSender.cacheSize();
    }

    protected void addCommandCache(SPLCommand command) {
        msgQueueSender.addCommandCache(command);
    }

    protected void removeConcurrentCommand(String callbackId) {
        // An empty or null id is ignored instead of being passed to the sender.
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }

        msgQueueSender.removeCommandWithId(callbackId);
    }

    protected void removeConcurrentCommand(int pn) {
        msgQueueSender.removeCommandWithSerial(pn);
    }

    protected String addressOuterGet(int pn) {
        return msgQueueSender.addressGetWithSerial(pn);
    }

    protected void cancelAllTask() {
        msgQueueSender.cancelAllTask();
    }

    protected void cancelTaskWithSerialThenRemove(int serialNumber) {
        msgQueueSender.cancelTaskWithSerialThenRemove(serialNumber);
    }

    protected void cancelTaskWithKeyThenRemove(String key) {
        msgQueueSender.cancelTaskWithKeyThenRemove(key);
    }

    /**
     * Four commands may run at once over a USB serial CCO or transcriber link, and one on any
     * other connection.
     */
    protected int getConcurrentSize() {
        if (ClientManager.getManager().isUsbSerialCCO() || ClientManager.getManager().isUsbSerialTranscriber()) {
            return DebugConstant.CONCURRENT_READING_SIZE;
        }

        return 1;
    }
}
