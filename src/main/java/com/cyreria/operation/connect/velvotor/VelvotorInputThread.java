/*
 * Deprecated reader that polls the LaserIRDA native library directly instead of going through a
 * SoClient. The constructor initializes the shared MessageJointTask with a protocol; run polls
 * every 200 ms and passes each non-empty chunk to that task until stopRead clears the flag. Any
 * exception ends the loop and is posted via mainRunnable to the data listener.
 */
package com.cyreria.operation.connect.velvotor;

import android.util.Log;

import velvotor.device.utils.LaserIRDA;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.MessageJointTask;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;

import java.nio.ByteBuffer;

@Deprecated
public class VelvotorInputThread extends Thread {

    private static final String TAG = "VelvotorInputThread";
    private ByteBuffer readBuffer;
    /**
     * Set true at the start of run, so a stopRead before the thread starts does not keep the loop
     * from running.
     */
    private volatile boolean isReadStart;
    private MessageJointTask mJointTask;
    private OnDataListener mListener;

    VelvotorInputThread(ProtocolEnum protocol) {
        readBuffer = ByteBufferUtil.getByteBuffer(1024);
        mJointTask = MessageJointTask.getInstance();
        mJointTask.init(protocol);

    }

    @Override
    public void run() {
        isReadStart = true;
        mJointTask.judgeStartJoint();
        try {
            while (isReadStart) {
                // Asks for up to 1024 bytes; zero or a negative code means nothing usable, so the
                // loop sleeps 200 ms and tries again.
                int realLen = LaserIRDA.RecvData(readBuffer.array(), 0, readBuffer.array().length);
                if (realLen <= 0) {
                    TimeUtil.sleep(200);
                    continue;
                }
                Log.w(TAG, "Read data len=" + realLen);
                byte[] bytes = new byte[realLen];
                readBuffer.get(bytes, 0, realLen);
                Log.w(TAG, "VelvotorInputThread: " + ConvertUtil.bytes2HexString(bytes));
                if (!FrameUtil.isEmpty(bytes)) {
                    if (mJointTask != null) {
                        mJointTask.add2Cache(bytes);
                    }
                    readBuffer.clear();
                }
                TimeUtil.sleep(200);
            }
        } catch (final Exception e) {
            // The listener is read when the posted task runs, so one set just after the failure
            // still receives the error.
            SPLApplication.spl().mainRunnable(() -> {
                if (mListener != null) {
                    mListener.onRunningError(e);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Keeps the listener for error reports and also passes it to the joint task, which delivers
     * assembled data.
     */
    public void setDataListener(OnDataListener listener) {
        mListener = listener;
        if (mJointTask != null) {
            mJointTask.setOnDataListener(listener);
        }
    }

    /**
     * Only clears the flag; the loop notices it after its current receive or sleep.
     */
    void stopRead() {
        if (isReadStart) {
            isReadStart = false;
            LogUtils.iTag(TAG, "stop read...");
        } else {
            LogUtils.eTag(TAG, "already stop...");
        }
    }

}
