/*
 * Reads bytes from the socket input stream on its own thread and passes each non-empty chunk to
 * the shared MessageJointTask, which assembles frames for the current protocol and reports them to
 * the data listener. It polls available() and sleeps between empty polls instead of blocking in
 * read. stopRead only clears a flag; the loop then ends and the thread closes the stream itself.
 * Any exception ends the thread and is reported on the main thread as onRunningError.
 */
package com.cyreria.operation.connect.bluetooth;

import android.util.Log;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.MessageJointTask;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;

import java.io.InputStream;

public class BluetoothInputThread extends Thread {

    private static final String TAG = "BluetoothInputThread";

    private InputStream mInputStream;
    private ProtocolEnum mProtocol;
    private MessageJointTask mJointTask;

    private volatile boolean isReadStart;

    /**
     * Sleep between empty polls, in milliseconds; it is 200 by default and can be changed while
     * the thread runs.
     */
    private long mReadInterval;

    public void setInterval(long interval) {
        mReadInterval = interval;
    }

    private OnDataListener mListener;

    BluetoothInputThread(InputStream inputStream, ProtocolEnum protocol){
        mInputStream = inputStream;
        mProtocol = protocol;
        // The joint task is a shared singleton, initialized again with this protocol for each new
        // reader.
        mJointTask = MessageJointTask.getInstance();
        mJointTask.init(mProtocol);
        mReadInterval = 200;
    }

    @Override
    public void run() {
        isReadStart = true;
        mJointTask.judgeStartJoint();
        byte[] temp = new byte[1024];
        try {
            while (isReadStart){
                int available = mInputStream.available();
                if (available == 0) {
                    TimeUtil.sleep(mReadInterval);
                    continue;
                }
                // available() was nonzero, so this read returns bytes that are already buffered,
                // up to 1024; for example, 7 buffered bytes yield a 7-byte item.
                int bytes = mInputStream.read(temp);
                byte[] item = new byte[bytes];
                System.arraycopy(temp, 0, item, 0, bytes);
                Log.w(TAG, "BluetoothInputThread: " + ConvertUtil.bytes2HexString(item));
                if (!FrameUtil.isEmpty(item) && mJointTask != null) {
                    mJointTask.add2Cache(item);
                }
            }
            // Reached only after stopRead; an exception skips this close.
            closeInputStream();
        } catch (Exception e) {
            SPLApplication.spl().mainRunnable(() -> {
                if (mListener != null) {
                    mListener.onRunningError(e);
                }
            });
            e.printStackTrace();
        }
    }

    void setProtocolEnum(ProtocolEnum protocol) {
        mProtocol = protocol;
        if (mJointTask != null) {
            mJointTask.setProtocol(mProtocol);
        }
    }

    public void setDataListener(OnDataListener onDataListener) {
        mListener = onDataListener;
        if (mJointTask != null) {
            // The listener is also handed to the joint task, which delivers the assembled data.
            mJointTask.setOnDataListener(mListener);
        }
    }

    void stopRead() {
        if (isReadStart) {
            isReadStart = false;
            LogUtils.iTag(TAG, "stop read...");
        } else {
            LogUtils.eTag(TAG, "already stop...");
        }
    }

    private void closeInputStream() {
        ConnectUtil.close(mInputStream);
        LogUtils.iTag(TAG, "close input...");
    }
}
