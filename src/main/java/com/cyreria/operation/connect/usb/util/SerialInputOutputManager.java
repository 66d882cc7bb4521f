/*
 * Read/write loop for one open UsbSerialPort, meant to run on its own worker thread. Each pass
 * reads the port with a short timeout, hands any received bytes to the Listener, then writes out
 * whatever writeAsync queued. It ends when stop() is called or a read/write fails; a failure is
 * reported through onRunError unless the manager was already stopped.
 */
package com.cyreria.operation.connect.usb.util;

import android.util.Log;

import com.cyreria.operation.connect.usb.driver.UsbSerialPort;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    private static final String TAG = "SerialInputOutputManager";
    private static final int READ_WAIT_MILLIS = 200;
    private static final int WRITE_WAIT_MILLIS = 2000;
    private static final int BUFSIZ = 4096;

    private final UsbSerialPort mPort;
    private final Listener mListener;
    private final ByteArrayOutputStream mWriteBuffer = new ByteArrayOutputStream();
    /**
     * Also honoured before run starts, so a manager stopped while still queued never reads.
     */
    private volatile boolean mStopped;

    public interface Listener {
        /**
         * Called on the worker thread with the bytes of one read.
         */
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    /**
     * Queues the bytes; the loop writes them after its next read.
     */
    public void writeAsync(byte[] data) {
        synchronized (mWriteBuffer) {
            mWriteBuffer.write(data, 0, data.length);
        }
    }

    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        Log.i(TAG, "Running ..");
        byte[] readBuffer = new byte[BUFSIZ];
        try {
            while (!mStopped) {
                int len = mPort.read(readBuffer, READ_WAIT_MILLIS);
                if (len > 0) {
                    mListener.onNewData(Arrays.copyOf(readBuffer, len));
                }
                byte[] out;
                synchronized (mWriteBuffer) {
                    out = mWriteBuffer.toByteArray();
                    mWriteBuffer.reset();
                }
                if (out.length > 0) {
                    mPort.write(out, WRITE_WAIT_MILLIS);
                }
            }
        } catch (Exception e) {
            // After stop() the port may be closed under a pending read; that is not an error.
            if (!mStopped) {
                Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
                mListener.onRunError(e);
            }
        }
        Log.i(TAG, "Stopped");
    }
}
