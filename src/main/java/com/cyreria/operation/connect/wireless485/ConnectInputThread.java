/*
 * Background reader that polls a socket's input stream and passes every received chunk to the
 * MessageJointTask instance, which is set up for the chosen protocol. The owner starts the thread,
 * sets the listener, and ends it with stopRead. A read failure ends the loop and is reported to
 * the listener on the main thread. Either way, the stream and socket are closed when run exits.
 */
package com.cyreria.operation.connect.wireless485;

import android.os.Build;
import android.util.Log;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.MessageJointTask;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.utils.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ConnectInputThread extends Thread {

    private static final String TAG = "ConnectInputThread";
    /**
     * Holds at most 2048 bytes per read, so larger bursts arrive over several loop passes.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(2048);
    private Socket mSocket;
    private InputStream mInputStream;
    private volatile boolean isReadStart;
    private OnDataListener mListener;
    private MessageJointTask mJointTask;

    public ConnectInputThread(Socket socket, ProtocolEnum protocolEnum) {
        this.mSocket = socket;
        this.isReadStart = true;
        mJointTask = MessageJointTask.getInstance();
        mJointTask.init(protocolEnum);
    }

    @Override
    public void run() {
        try {
            mJointTask.judgeStartJoint();
            mInputStream = mSocket.getInputStream();
            while (isReadStart) {
                TimeUtil.sleep(50L);
                // Polls every 50 ms and reads only when bytes are already buffered, so the read
                // itself does not wait for input.
                if (mInputStream.available() <= 0) {
                    continue;
                }
                int len = mInputStream.read(mReadBuffer.array());
                if (len == 0) {
                    TimeUtil.sleep(50L);
                    continue;
                }
                byte[] data = new byte[len];
                // Reading into the backing array leaves the buffer position at 0, so get copies
                // bytes 0..len-1 and advances the position. The clear below resets it; without
                // that, the next get would start at len.
                mReadBuffer.get(data, 0, len);
                mJointTask.add2Cache(data);
                ((Buffer) mReadBuffer).clear();
            }
        } catch (final IOException e) {
            // Any read failure ends the thread. The listener, if set, is told on the main thread.
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
            final boolean reportError = isReadStart;
            SPLApplication.spl().mainRunnable(new Runnable() {
                @Override
                public void run() {
                    if (reportError && mListener != null) {
                        mListener.onRunningError(e);
                    }
                }
            });
            e.printStackTrace();
        } finally {
            // Runs on every exit from the loop, so the stream and socket are closed here as well
            // as in stopRead.
            isReadStart = false;
            ConnectUtil.close(mInputStream);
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

    /**
     * The listener is also forwarded to the joint task; this thread itself uses it only to report
     * errors.
     */
    public void setDataListener(OnDataListener dataListener) {
        this.mListener = dataListener;
        mJointTask.setOnDataListener(dataListener);
    }

    public void stopRead() {
        this.isReadStart = false;
        mJointTask.stopJoint();
        ConnectUtil.close(mInputStream);
        ConnectUtil.close(mSocket);
    }
}
