/*
 * Runs one XModem-1K file transfer on its own thread over the given streams. run creates the
 * XModem1K and sends the file. Known IOException messages become listener callbacks posted through
 * SPLApplication.spl().mainRunnable. Every IOException and InterruptedException is also recorded
 * with SplFileCache. stopUpgrade cancels from another thread through the same XModem1K instance.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.task;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.listener.OnUpgradeTransmitListener;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem.XModem1K;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpgradeSendTask extends Thread {

    private static final String TAG = "UpgradeSendTask";

    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private OnUpgradeTransmitListener mTransmitListener;
    private File mUpgradeFile;

    /**
     * Assigned only inside run, so it stays null until the thread has started.
     */
    private XModem1K xModem1K;

    public UpgradeSendTask(
            InputStream inputStream,
            OutputStream outputStream,
            File upgradeFile,
            OnUpgradeTransmitListener transmitListener
    ) {
        this.mInputStream = inputStream;
        this.mOutputStream = outputStream;
        this.mUpgradeFile = upgradeFile;
        this.mTransmitListener = transmitListener;
    }

    /**
     * Returns without effect until run has created xModem1K, so a stop issued before that point
     * does not cancel the transfer that follows.
     */
    public void stopUpgrade() {
        if (xModem1K == null) return;

        xModem1K.stop();
    }

    @Override
    public void run() {
        xModem1K = new XModem1K(mInputStream, mOutputStream, mTransmitListener);
        try {
            xModem1K.send(mUpgradeFile);
        } catch (IOException e) {
            String errorMsg = e.getMessage();
            if (mTransmitListener != null) {
                // These strings must match the messages thrown in Modem exactly. Any other
                // IOException message reaches no callback and is only saved and printed.
                if ("Too many errors caught, abandoning transfer".equals(errorMsg)) {
                    SPLApplication.spl().mainRunnable(() -> mTransmitListener.onTransmitFailed("失败次数过多, 请稍后重试..."));
                } else if ("Transmission terminated".equals(errorMsg)) {
                    SPLApplication.spl().mainRunnable(() -> mTransmitListener.onTransmitFailed("传输中断, 请稍后重试..."));
                } else if ("Timeout waiting for receiver".equals(errorMsg)) {
                    SPLApplication.spl().mainRunnable(() -> mTransmitListener.onTransmitTimeout());
                }
            }
            SplFileCache.saveTranscriberExceptionMsg("sendXModemIo: " + e.getMessage());
            e.printStackTrace();
        } catch (InterruptedException e) {
            SplFileCache.saveTranscriberExceptionMsg("sendXModemInterrupted: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
