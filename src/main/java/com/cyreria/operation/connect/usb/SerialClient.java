/*
 * Connects to a USB serial device. connect() scans for ports in a background task, then, on the
 * main thread, opens the first port found with the settings from setSerialParameters and starts a
 * SerialInputOutputManager on a single-thread executor. Received bytes go into the shared
 * MessageJointTask, which passes data on to the OnDataListener, so setProtocol must run before
 * data arrives and before setDataListener. Progress, success and failure are posted to the main
 * thread through OnConnectSerialListener, and sendMsg writes through the IO manager when one
 * exists or directly to the port otherwise.
 */
package com.cyreria.operation.connect.usb;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.IClient;
import com.cyreria.operation.connect.MessageJointTask;
import com.cyreria.operation.connect.listener.IConnectListener;
import com.cyreria.operation.connect.listener.OnConnectSerialListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.usb.driver.UsbSerialDriver;
import com.cyreria.operation.connect.usb.driver.UsbSerialPort;
import com.cyreria.operation.connect.usb.driver.UsbSerialProber;
import com.cyreria.operation.connect.usb.util.SerialInputOutputManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @file SerialClient.java
 * @Description USB 串口客户端，协议可通过 set 设置。
 */
public class SerialClient implements IClient {

    private final static String TAG = "SerialClient";

    /**
     * Static and looked up once by the constructor. connect reports serial as unsupported when it
     * is null.
     */
    private static UsbManager sUsbManager;
    /**
     * The chosen port, always the first discovered one; it is set back to null when opening it
     * throws.
     */
    private UsbSerialPort sPort;

    private ProtocolEnum mProtocol;
    private MessageJointTask mJointTask;
    /**
     * Ports from the last scan, replaced as a whole on each connect; only the first entry is ever
     * opened.
     */
    private List<UsbSerialPort> mEntries = new ArrayList<>();

    private SerialInputOutputManager mSerialIoManager;
    /**
     * There is one worker thread, so a newly submitted manager runs only after the previous loop
     * has been stopped.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private OnConnectSerialListener mConnectListener;

    /**
     * Settings are applied only when a port is opened, so changes take effect on the next connect.
     * All of them are zero if setSerialParameters never ran.
     */
    private int mBaudRate;
    private int mDataBit;
    private int mStopBit;
    private int mCheckBit;

    public static SerialClient getInstance() {
        return ClientHolder.SERIAL_CLIENT;
    }

    private SerialClient() {
        if (sUsbManager == null) {
            sUsbManager = (UsbManager) SPLApplication.ctx().getSystemService(Context.USB_SERVICE);
        }
    }

    /**
     * 设置串口参数
     *
     * @param baudRate
     *
     * @param dataBit
     *
     * @param checkBit
     *
     * @param stopBitLength
     */
    public void setSerialParameters(String baudRate, String dataBit, String checkBit, String stopBitLength) {

        // Parsed in order, so if the data bits text is non-numeric, NumberFormatException leaves
        // the new baud rate set and the rest unchanged.
        mBaudRate = Integer.parseInt(baudRate);
        mDataBit = Integer.parseInt(dataBit);

        // Only the exact strings "1.5" and "2" select those stop bits; any other text, null
        // included, gives one stop bit.
        if ("1.5".equals(stopBitLength)) {
            mStopBit = UsbSerialPort.STOPBITS_1_5;
        } else if ("2".equals(stopBitLength)) {
            mStopBit = UsbSerialPort.STOPBITS_2;
        } else {
            mStopBit = UsbSerialPort.STOPBITS_1;
        }

        // Parity is matched against localized resource labels, so the caller must pass the
        // displayed text. Unmatched text or null means no parity.
        if (ResourceUtil.getString(R.string.check_bit_odd).equals(checkBit)) {
            mCheckBit = UsbSerialPort.PARITY_ODD;
        } else if (ResourceUtil.getString(R.string.check_bit_even).equals(checkBit)) {
            mCheckBit = UsbSerialPort.PARITY_EVEN;
        } else if (ResourceUtil.getString(R.string.check_bit_mark).equals(checkBit)) {
            mCheckBit = UsbSerialPort.PARITY_MARK;
        } else if (ResourceUtil.getString(R.string.check_bit_space).equals(checkBit)) {
            mCheckBit = UsbSerialPort.PARITY_SPACE;
        } else {
            mCheckBit = UsbSerialPort.PARITY_NONE;
        }
    }

    @Override
    public void connect() {
        if (sUsbManager == null) {
            connectProcessHint(SPLApplication.spl().getString(R.string.unsupport_usb_serial));
            return;
        }
        connectProcessHint(SPLApplication.spl().getString(R.string.start_connect));
        new AsyncTask<Void, Void, List<UsbSerialPort>>() {
            @Override
            protected List<UsbSerialPort> doInBackground(Void... params) {
                connectProcessHint(SPLApplication.spl().getString(R.string.refresh_device_list));
                // Pauses one second on the background thread before probing, without blocking the
                // main thread.
                SystemClock.sleep(1000);
                final List<UsbSerialDriver> drivers =
                        UsbSerialProber.getDefaultProber().findAllDrivers(sUsbManager);
                final List<UsbSerialPort> result = new ArrayList<>();
                // Flattens every driver's ports into one list, e.g. two single-port adapters and
                // one dual-port adapter give three entries.
                for (final UsbSerialDriver driver : drivers) {
                    result.addAll(driver.getPorts());
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<UsbSerialPort> result) {
                mEntries.clear();
                mEntries.addAll(result);
                connectProcessHint(String.format(SPLApplication.spl()
                        .getString(R.string.refresh_done_discover_n_device), mEntries.size()));

                openDeviceConnect();

            }
        }.execute((Void) null);
    }

    private void openDeviceConnect() {
        if (FrameUtil.isEmpty(mEntries)) {
            return;
        }
        if (mEntries.size() > 0) {
            sPort = mEntries.get(0);
        }
        if (sPort != null) {
            // openDevice returns null when the device cannot be opened, for instance without USB
            // permission. The attempt then ends with onOpenFailed.
            final UsbDeviceConnection connection = sUsbManager.openDevice(sPort.getDriver().getDevice());
            if (connection == null) {
                if (mConnectListener != null) {
                    SPLApplication.spl().mainRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mConnectListener.onOpenFailed();
                        }
                    });
                }
                return;
            }
            try {
                sPort.open(connection);
                sPort.setParameters(mBaudRate, mDataBit, mStopBit, mCheckBit);

                if (mConnectListener != null) {
                    SPLApplication.spl().mainRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mConnectListener.onConnect(sPort);
                        }
                    });
                }
                // Skipped when setProtocol has never run, since no joint task exists then.
                if (mJointTask != null) {
                    mJointTask.judgeStartJoint();
                }

                // Reading starts only after the port is opened and configured; any earlier IO
                // manager is stopped first.
                onDeviceStateChange();
            } catch (final IOException e) {
                if (mConnectListener != null) {
                    SPLApplication.spl().mainRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mConnectListener.onConnectError(e);
                        }
                    });
                }

                // The port is closed and cleared so sendMsg and startIoManager treat the client as
                // not connected.
                try {
                    sPort.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                sPort = null;
            }
        }
    }

    private void onDeviceStateChange() {
        stopIoManager();
        startIoManager();
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            // Cleared so sendMsg falls back to direct port writes until a new manager is started.
            mSerialIoManager = null;
        }
    }

    private void startIoManager() {
        if (sPort != null) {
            Log.i(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
            mExecutor.submit(mSerialIoManager);
        }
    }

    /**
     * Called from the IO worker thread. Listener calls are posted to the main thread, while data
     * goes straight into the joint task.
     */
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(final Exception e) {
            if (mConnectListener != null) {
                SPLApplication.spl().mainRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mConnectListener.onConnectError(e);
                        mConnectListener.onConnectHint(SPLApplication.spl()
                                .getString(R.string.client_stopped_connect_disconnect));
                    }
                });
            }
            // The error text is saved to the file cache whether or not a listener is set.
            SplFileCache.saveTranscriberExceptionMsg(e.getMessage());
        }

        @Override
        public void onNewData(final byte[] data) {
            // Empty reads are ignored. Without a joint task, received bytes are dropped.
            if (FrameUtil.isEmpty(data)) {
                return;
            }
            if (mJointTask != null) {
                mJointTask.add2Cache(data);
            }
        }
    };

    @Override
    public void sendMsg(byte[] msg) {
        // The running manager writes asynchronously. The synchronous write, with 10000 as its
        // timeout, is used only when no manager exists, and does nothing without a port.
        if (mSerialIoManager != null) {
            mSerialIoManager.writeAsync(msg);
        } else {
            try {
                if (sPort != null) {
                    sPort.write(msg, 10000);
                }
            } catch (IOException e) {
                Log.e(TAG, "UsbSerialPort write failed: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disconnect() {
        // Stops the read loop, then closes the port. When no manager was started, nothing is
        // closed, and the fields keep their values.
        if (mSerialIoManager != null) {
            mSerialIoManager.stop();
            if (sPort != null) {
                try {
                    sPort.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置当前使用的协议
     *
     * @param protocol
     */
    @Override
    public void setProtocol(ProtocolEnum protocol) {
        mProtocol = protocol;
        // The first call fetches the shared MessageJointTask; every call (re)initializes it with
        // the protocol, since another client's disconnect may have stopped it.
        if (mJointTask == null) {
            mJointTask = MessageJointTask.getInstance();
            mJointTask.init(mProtocol);
        } else {
            mJointTask.init(mProtocol);
        }
    }

    /**
     * 设置数据输入输出监听
     *
     * @param listener
     */
    @Override
    public void setDataListener(OnDataListener listener) {
        // The listener is handed to the joint task and not stored here, so it is lost if
        // setProtocol has not run yet.
        if (mJointTask != null) {
            mJointTask.setOnDataListener(listener);
        }
    }

    /**
     * 设置连接监听器
     *
     * @param listener
     *            IConnectListener
     */
    @Override
    public void setConnectListener(IConnectListener listener) {
        // Any listener that is not an OnConnectSerialListener throws ClassCastException.
        mConnectListener = (OnConnectSerialListener) listener;
    }

    /**
     * 连接过程提示信息
     *
     * @param msg
     */
    private void connectProcessHint(final String msg) {
        // Without a listener, hints are dropped. Otherwise the text is posted to the main thread,
        // so background code can call this too.
        if (mConnectListener == null) {
            return;
        }
        SPLApplication.spl().mainRunnable(new Runnable() {
            @Override
            public void run() {
                mConnectListener.onConnectHint(msg);
            }
        });
    }

    private static class ClientHolder {
        private static final SerialClient SERIAL_CLIENT = new SerialClient();
    }
}
