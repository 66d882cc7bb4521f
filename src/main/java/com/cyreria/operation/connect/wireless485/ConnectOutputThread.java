/*
 * Writer thread that sends one pending message at a time over a socket's output stream. sendMsg
 * stores the bytes and wakes the thread, which writes and flushes them, logs the hex to a file,
 * then waits on its own monitor for the next sendMsg. Failures are reported to the listener on the
 * main thread, and the stream and socket are closed on exit.
 */
package com.cyreria.operation.connect.wireless485;

import android.os.Build;
import android.util.Log;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.utils.DateUtils;
import com.cyreria.operation.utils.FileStoreUtils;
import com.cyreria.operation.utils.ParseUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 具体发送线程
 */
public class ConnectOutputThread extends Thread {

    private static final String TAG = "ConnectOutputThread";
    private OutputStream mOutputStream;
    /**
     * This single slot is shared with sendMsg. A newer message replaces one not yet written, and
     * the slot is not cleared after sending.
     */
    private volatile byte[] mSendMsg;
    private OnDataListener mListener;
    private Socket mSocket;
    private boolean isWriteStart;

    public ConnectOutputThread(Socket socket) {
        this.mSocket = socket;
        isWriteStart = true;
    }

    public void setDataListener(OnDataListener listener) {
        this.mListener = listener;
    }

    public void sendMsg(byte[] msg) {
        synchronized (this) {
            this.mSendMsg = msg == null ? null : msg.clone();
            notify();
        }
    }

    /**
     * Clears the flag and closes the stream and socket; the run loop checks the flag only between
     * writes.
     */
    public void stopWrite() {
        this.isWriteStart = false;
        synchronized (this) {
            notify();
        }
        ConnectUtil.close(mOutputStream);
        ConnectUtil.close(mSocket);
    }

    @Override
    public void run() {
        try {
            mOutputStream = mSocket.getOutputStream();
            while (isWriteStart) {
                // Until the first message arrives, the loop re-checks the slot without blocking.
                byte[] sent = mSendMsg;
                if (sent != null) {
                    mOutputStream.write(sent);
                    mOutputStream.flush();
                    Log.e(TAG, String.format("%s: %s", TAG, ParseUtils.bytesToHexString(sent)));
                    FileStoreUtils.saveSendAndReceiveLog(DateUtils.getcurrentTime() + "----发送", ParseUtils.bytesToHexString(sent));
                    // This wait pairs with the notify in sendMsg; on waking, the loop writes
                    // whatever the slot then holds. A message queued during the write is sent
                    // without waiting.
                    synchronized (this) {
                        if (isWriteStart && sent == mSendMsg) {
                            wait();
                        }
                    }
                }
            }
        } catch (final Exception e) {
            SPLApplication.spl().mainRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onRunningError(e);
                    }
                }
            });
            e.printStackTrace();
        } finally {
            isWriteStart = false;
            ConnectUtil.close(mOutputStream);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ConnectUtil.close(mSocket);
            } else {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
