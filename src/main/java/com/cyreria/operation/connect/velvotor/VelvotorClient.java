/*
 * Routes serial traffic through one chosen native device driver. typeVelvotor picks a SoClient
 * singleton, config stores the port parameters, and connect opens the driver, applies those
 * parameters and starts a background read thread. That thread polls the driver every 200 ms and
 * hands each non-empty chunk to the shared MessageJointTask, which setProtocol must create before
 * connect. Each send runs on its own new thread. The isInitialized flag is shared state: connect
 * sets it, disconnect clears it, and the read loop stops once it is false.
 */
package com.cyreria.operation.connect.velvotor;

import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.MessageJointTask;
import com.cyreria.operation.connect.velvotor.driver.IrdaClient;
import com.cyreria.operation.connect.velvotor.driver.IrdaLaserClient;
import com.cyreria.operation.connect.velvotor.driver.Rs485Client;
import com.cyreria.operation.connect.velvotor.driver.SoClient;
import com.cyreria.operation.connect.listener.IConnectListener;
import com.cyreria.operation.connect.listener.OnConnectListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.DateUtils;
import com.cyreria.operation.utils.FileStoreUtils;
import com.cyreria.operation.utils.ParseUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

public class VelvotorClient implements IVelvotorClient {

    private static final String TAG = "VelvotorClient";

    private volatile boolean isInitialized;

    private MessageJointTask mJointTask;
    private OnConnectListener mConnectListener;

    private VelvotorReadThread mReadThread;

    /**
     * Holder idiom: the JVM creates the single VelvotorClient once, lazily, on the first getInstance
     * call.
     */
    private static class ClientHolder {
        private static final VelvotorClient CLIENT = new VelvotorClient();
    }

    public static VelvotorClient getInstance() {
        return ClientHolder.CLIENT;
    }

    private SoClient mClient;

    /**
     * Maps only IRDA, LaserIRDA and RS485; any other value leaves the previously chosen driver in
     * place, and with none ever chosen soNull refuses later calls.
     */
    public void typeVelvotor(VelvotorEnum velvotor) {
        if (velvotor == VelvotorEnum.IRDA) {
            mClient = IrdaClient.getInstance();
        } else if (VelvotorEnum.LaserIRDA == velvotor) {
            mClient = IrdaLaserClient.getInstance();
        } else if (VelvotorEnum.RS485 == velvotor) {
            mClient = Rs485Client.getInstance();
        }
    }

    //串口通信参数
    private int baudrate, databits, parity, stopbits, blockmode;

    private VelvotorClient() {
    }

    @Override
    public int config(int baudrate, int databits, int parity, int stopbits, int blockmode) {
        this.baudrate = baudrate;
        this.databits = databits;
        this.parity = parity;
        this.stopbits = stopbits;
        this.blockmode = blockmode;
        return 0;
    }

    @Override
    public int setTimeout(int sendTimeout, int receiveTimeout) {
        // Without a driver this returns 0, the same code as success, after showing a toast.
        if (soNull()) return 0;
        return mClient.setTimeout(sendTimeout, receiveTimeout);
    }

    @Override
    public void connect() {
        if (soNull()) return;
        int initCode = mClient.initSo();
        // A non-zero init code stops here before config, with a hint to the connect listener;
        // there is no deInitSo because init did not succeed.
        if (initCode != 0) {
            connectMsgHint(SPLApplication.spl().getString(R.string.fail_open_irda));
            return;
        }

        int configCode = mClient.config(baudrate, databits, parity, stopbits, blockmode);
        // On a config failure the driver that init opened is closed again, so the next connect
        // starts from a fresh init.
        if (configCode != 0) {
            connectMsgHint(SPLApplication.spl().getString(R.string.fail_config_communication_param));
            mClient.deInitSo();
            isInitialized = false;
            return;
        }

        // must be set before the read thread starts, its loop runs while initialized
        isInitialized = true;
        startReadThread();

        if (mConnectListener != null) {
            SPLApplication.spl().mainRunnable(() -> mConnectListener.onConnect());
        }

        SplFileCache.saveTranscriberExceptionMsg("velvotor so... init: " + initCode + ", config: " + configCode);
    }

    /**
     * Keeps at most one read thread: a missing one is created, and one whose loop has ended after
     * a disconnect is replaced, because a Java Thread cannot be started twice.
     */
    private void startReadThread() {
        if (mReadThread == null) {
            mReadThread = new VelvotorReadThread();
            mReadThread.setName("velvotor_so_read");
            mReadThread.start();
        }
        if (!mReadThread.isAlive()) {
            // the thread is dead, change it
            mReadThread = null;
            mReadThread = new VelvotorReadThread();
            mReadThread.setName("velvotor_so_read");
            mReadThread.start();
        }
    }

    @Override
    public void sendMsg(byte[] msg) {
        if (soNull()) return;
        // The native send runs off the caller's thread; a non-zero result is only logged, and only
        // successful sends are written with a timestamp to the send/receive log.
        new Thread(() -> {
            int sendResult = mClient.sendData(msg);
            if (sendResult == 0) {
                FileStoreUtils.saveSendAndReceiveLog(DateUtils.getcurrentTime() + "----发送", ParseUtils.bytesToHexString(msg));
                Log.w(TAG, "发送成功");
            }
            Log.w(TAG, "sendMsgResult: " + sendResult);
        }).start();
    }

    @Override
    public void disconnect() {
        // Acts only after a successful connect; clearing the flag also ends the read loop after
        // its current receive or sleep.
        if (isInitialized && mClient != null) {
            mClient.deInitSo();
            isInitialized = false;
        }
    }

    @Override
    public void setProtocol(ProtocolEnum protocol) {
        // Every call initializes the joint task again, so a joiner that a closed link stopped restarts.
        if (mJointTask == null) {
            mJointTask = MessageJointTask.getInstance();
        }
        mJointTask.init(protocol);
    }

    @Override
    public void setDataListener(OnDataListener listener) {
        // Does nothing before setProtocol has run.
        if (mJointTask != null) mJointTask.setOnDataListener(listener);
    }

    @Override
    public void setConnectListener(IConnectListener listener) {
        // Throws ClassCastException for an IConnectListener that is not an OnConnectListener.
        mConnectListener = (OnConnectListener) listener;
    }

    private class VelvotorReadThread extends Thread {
        ByteBuffer readBuffer;

        VelvotorReadThread() {
            readBuffer = ByteBufferUtil.getByteBuffer(1024);
        }

        @Override
        public void run() {
            // mJointTask is used without a check, so setProtocol must precede connect or this
            // throws NullPointerException.
            mJointTask.judgeStartJoint();
            while (isInitialized) {
                int realLen = mClient.rcvData(readBuffer.array(), 0, readBuffer.array().length);
                // No data and negative error codes are handled alike: wait 200 ms and poll again.
                if (realLen <= 0) {
                    TimeUtil.sleep(200);
                    continue;
                }
                Log.w(TAG, "Read data len=" + realLen);
                byte[] bytes = new byte[realLen];
                readBuffer.get(bytes, 0, realLen);
                if (!FrameUtil.isEmpty(bytes)) {
                    mJointTask.add2Cache(bytes);
                    readBuffer.clear();
                }
                TimeUtil.sleep(200);
            }
        }
    }

    private void connectMsgHint(String msg) {
        if (mConnectListener == null) return;
        SPLApplication.spl().mainRunnable(() -> mConnectListener.onConnectHint(msg));
    }

    /**
     * Guards every driver call and shows a toast asking for typeVelvotor first.
     */
    private boolean soNull() {
        boolean soNull = mClient == null;
        if (soNull) ToastUtils.showShort("SoClient is null! called typeVelvotor(VelvotorEnum velvotor)!");
        return soNull;
    }

}
