/*
 * Writes outgoing messages to the socket output stream on a dedicated thread. sendMsg stores a
 * single pending message and wakes the thread. The thread writes the message, logs it as hex to
 * the log and to a file, flushes, and then waits for the next sendMsg or stopSend. When stopped,
 * it closes the output stream; exceptions are reported on the main thread through onRunningError.
 */
package com.cyreria.operation.connect.bluetooth;

import android.util.Log;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.DateUtils;
import com.cyreria.operation.utils.FileStoreUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ParseUtils;

import java.io.OutputStream;

public class BluetoothOutputThread extends Thread {

    private static final String TAG= "BluetoothOutputThread";

    private OutputStream mOutputStream;
    /**
     * Holds only the latest message: a sendMsg made before the thread waits again replaces the
     * earlier message.
     */
    private volatile byte[] mSendMsg;
    private boolean isWriteStart;

    private OnDataListener mOnDataListener;

    private String mSendTag;

    BluetoothOutputThread(OutputStream outputStream) {
        mOutputStream = outputStream;
        // Fixed at construction with the creation time and used for every file log entry of this
        // writer.
        mSendTag = DateUtils.getcurrentTime() + "----发送";
    }

    void setOnDataListener(OnDataListener listener) {
        mOnDataListener = listener;
    }

    public void sendMsg(byte[] msg){
        synchronized (this) {
            mSendMsg = msg == null ? null : msg.clone();
            notify();
        }
    }

    @Override
    public void run() {
        try {
            isWriteStart = true;
            // Checked after each wake-up, so stopSend ends the loop without writing the last
            // message again.
            while (isWriteStart) {
                byte[] sent = mSendMsg;
                if (!FrameUtil.isEmpty(sent)) {
                    mOutputStream.write(sent);
                    String logMsg = ParseUtils.bytesToHexString(sent);
                    Log.e(TAG, "BluetoothOutputThread: " + logMsg);
                    FileStoreUtils.saveSendAndReceiveLog(mSendTag, logMsg);
                    mOutputStream.flush();
                    // wait until the next message is queued or sending is stopped, unless one was
                    // queued while this one was being written
                    synchronized(this) {
                        if (isWriteStart && sent == mSendMsg) {
                            wait();
                        }
                    }
                }
            }
            closeOutputThread();
        } catch (Exception e) {
            SPLApplication.spl().mainRunnable(() -> {
                if (null != mOnDataListener) {
                    mOnDataListener.onRunningError(e);
                }
            });
            e.printStackTrace();
        }
    }

    void stopSend() {
        synchronized(this) {
            // Set under the same lock as the wait, so the notify reaches a waiting writer.
            isWriteStart = false;
            LogUtils.iTag(TAG, "stop send...");
            notify();
        }
    }

    private void closeOutputThread() {
        ConnectUtil.close(mOutputStream);
        LogUtils.iTag(TAG, "close output...");
    }

}
