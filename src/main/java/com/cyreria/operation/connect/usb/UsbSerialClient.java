/*
 * Keeps one shared USB serial connection. connect fetches the UsbManager, scans attached USB
 * serial drivers off the main thread, and opens the first port with the values stored by
 * setSerialParameters. It then always starts a SerialInputOutputManager on a single-thread
 * executor. That manager passes received bytes to the MessageJointTask that setProtocol creates or
 * switches, and sendMsg queues outgoing bytes on it. Connection events reach the
 * OnSerialUpgradeListener on the main thread. changeBaudrate changes the rate of the open port in
 * place, while switchBaudRate disconnects and rescans.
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
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.listener.OnSerialUpgradeListener;
import com.cyreria.operation.connect.usb.driver.UsbSerialDriver;
import com.cyreria.operation.connect.usb.driver.UsbSerialPort;
import com.cyreria.operation.connect.usb.driver.UsbSerialProber;
import com.cyreria.operation.connect.usb.util.SerialInputOutputManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.DateUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.FileStoreUtils;
import com.cyreria.operation.utils.ParseUtils;
import com.cyreria.operation.utils.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbSerialClient implements IClient {
    /**
     * Uses the same log tag as UpgradeSerialClient, so entries from both clients appear under one
     * name.
     */
    private static final String TAG = "UpgradeSerialClient";

    /**
     * Result of the latest scan. Only the first entry is opened.
     */
    private List<UsbSerialPort> mEntries = new ArrayList<>();
    /**
     * Selected port. It is kept after disconnect so switchBaudRate and changeBaudrate can check
     * it.
     */
    private UsbSerialPort sPort;
    private SerialInputOutputManager mSerialIoManager;
    /**
     * Runs one manager at a time, so a newly started manager waits for the previous one to finish.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private OnSerialUpgradeListener mUpgradeListener;
    //数据位
    private int mDataBit;
    //波特率
    private int mBaudRate;
    //校验位
    private int mCheckBit;
    //停止位
    private int mStopBit;
    /**
     * Stays null until setProtocol runs. Until then, received data and data listeners are ignored.
     */
    private MessageJointTask mJointTask;

    /**
     * No UsbManager is kept here. connect fetches a fresh one on every call.
     */
    private UsbSerialClient() {
    }

    private static class ClientHolder {
        private static final UsbSerialClient SERIAL_CLIENT = new UsbSerialClient();

    }

    public static UsbSerialClient getInstance() {
        return ClientHolder.SERIAL_CLIENT;
    }

    @Override
    public void setProtocol(ProtocolEnum protocol) {
        if ( mJointTask == null){
            mJointTask = MessageJointTask.getInstance();
            mJointTask.init(protocol);
        }else {
            mJointTask.init(protocol);
        }
    }

    @Override
    public void connect() {
        UsbManager usbManager = (UsbManager) SPLApplication.ctx().getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            //系统不支持
            onInformation(SPLApplication.spl().getString(R.string.unsupport_usb_serial));
            return;
        }
        new AsyncTask<Void, Void, List<UsbSerialPort>>() {
            @Override
            protected List<UsbSerialPort> doInBackground(Void... params) {
                onInformation(SPLApplication.spl().getString(R.string.refresh_device_list));
                SystemClock.sleep(1000);
                final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

                final List<UsbSerialPort> result = new ArrayList<>();
                for (final UsbSerialDriver driver : drivers) {
                    // Add all ports from this driver to the list of available ports.
                    result.addAll(driver.getPorts());
                }

                return result;
            }

            @Override
            protected void onPostExecute(List<UsbSerialPort> result) {
                // Runs on the main thread. It replaces the port list and reports how many ports
                // were found, for example 1 for a single adapter.
                mEntries.clear();
                mEntries.addAll(result);
                onInformation(String.format(SPLApplication.spl().getString(R.string.refresh_done_discover_n_device), mEntries.size()));
                openDeviceConnect(usbManager);
            }

        }.execute((Void) null);
    }

    /**
     * Opens the first scanned port, configures it, notifies the listener, then starts reading. If
     * the scan was empty, it returns before sPort is changed.
     */
    private void openDeviceConnect(UsbManager usbManager) {
        if ( FrameUtil.isEmpty(mEntries)){
           return;
        }
        sPort = mEntries.get(0);
        if ( sPort == null ){
            onInformation(SPLApplication.spl().getString(R.string.null_usb_device));
            return;
        }

        UsbDeviceConnection connection = usbManager.openDevice(sPort.getDriver().getDevice());
        if (connection == null) {
            // openDevice returned null, so only onOpenFailed is posted and no reading is started.
            if ( mUpgradeListener != null ){
                SPLApplication.spl().mainRunnable(() -> mUpgradeListener.onOpenFailed());
            }
            return;
        }
        try {
            sPort.open(connection);
            // setParameters takes baud, data bits, stop bits, then the parity code, which is why
            // the stored fields are passed in this order.
            sPort.setParameters(mBaudRate, mDataBit, mStopBit, mCheckBit);

            if ( mUpgradeListener != null ) {
                SPLApplication.spl().mainRunnable(() ->
                    mUpgradeListener.onConnect(sPort, mBaudRate));
            }
        } catch (IOException e) {
            // Open or configuration failures are logged here, the port is closed and the
            // listener is notified through onOpenFailed. No reading is started.
            SplFileCache.saveTranscriberExceptionMsg(e.getMessage());
            try {
                sPort.close();
            } catch (IOException ignored) {
            }
            if ( mUpgradeListener != null ){
                SPLApplication.spl().mainRunnable(() -> mUpgradeListener.onOpenFailed());
            }
            return;
        }
        // Restarts the IO manager, so in this client every connection reads through mListener at
        // any baud rate.
        onDeviceStateChange();
    }

    /**
     * Changes only the rate of the open port and keeps the stored data bits, stop bits and parity.
     * mBaudRate is not updated, so a later connect reopens at the stored rate. A failure is shown
     * to the user in a dialog on the main thread.
     */
    public void changeBaudrate(int baudrate) {
        if ( sPort == null ){
            return;
        }
        try {
            sPort.setParameters(baudrate, mDataBit, mStopBit, mCheckBit);
        } catch (IOException e) {
            SPLApplication.spl().mainRunnable(() ->
                    DialogUtil.showHintDialog(SPLApplication.ctx(),
                    "切换波特率失败，" + e.getMessage(),
                    (dialog, which) -> dialog.dismiss()));
            e.printStackTrace();
        }
    }

    /**
     * Full reconnect: stops reading, closes the port, stores the rate and rescans. If no port was
     * ever selected, it returns early and the rate is not stored.
     */
    public void switchBaudRate(int baudRateConstant) {
        disconnect();
        if ( sPort == null ){
            return;
        }
        mBaudRate = baudRateConstant;
        connect();
    }

    /**
     *   设置串口的参数
     * @param baud
     * @param databit
     * @param checkbit
     * @param stopbit
     */
    public void setSerialParameters(int baud , int databit , int checkbit ,int stopbit){
        // These values are only stored and are applied at the next open. The codes match those
        // produced by the String overload.
        this.mBaudRate = baud;
        this.mDataBit = databit;
        this.mCheckBit = checkbit;
        this.mStopBit = stopbit;
    }

    /**
     * Once the manager is stopped and the field is null, sendMsg uses direct writes until reading
     * restarts.
     */
    private void stopIoManager() {
        if (mSerialIoManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            SplFileCache.saveTranscriberExceptionMsg(TAG + " -> Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    private void startIoManager() {
        if (sPort != null) {
            Log.i(TAG, "Starting io manager ..");
            SplFileCache.saveTranscriberExceptionMsg(TAG + " -> Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
            // Each start submits a new manager bound to the current port and mListener.
            mExecutor.submit(mSerialIoManager);
        }
    }

    private void onDeviceStateChange() {
        stopIoManager();
        startIoManager();
    }

    @Override
    public void disconnect() {
        // The joint task is stopped on every call, even when no manager is running. The port is
        // closed only when a manager exists.
        if ( mJointTask != null ){
            mJointTask.stopJoint();
        }
        if ( mSerialIoManager != null ){
            stopIoManager();
            if (sPort != null) {
                try {
                    sPort.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void sendMsg(byte[] buffer) {
        if (mSerialIoManager != null) {
            mSerialIoManager.writeAsync(buffer);
            FileStoreUtils.saveSendAndReceiveLog(DateUtils.getcurrentTime() + "----发送", ParseUtils.bytesToHexString(buffer));
        } else {
            try {
                if ( sPort != null ) {
                    int i = sPort.write(buffer, 200);
                    Log.e(TAG, "发送数量：" + i);
                    SplFileCache.saveTranscriberExceptionMsg("发送数量：" + i);
                }
            } catch (IOException e) {
                SplFileCache.saveTranscriberExceptionMsg("UsbSerialPort write failed: " + e.getMessage());
                Log.e(TAG, "UsbSerialPort write failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setDataListener(OnDataListener listener) {
        if ( mJointTask != null ) {
            mJointTask.setOnDataListener(listener);
        }
    }

    @Override
    public void setConnectListener(IConnectListener listener) {
        mUpgradeListener = (OnSerialUpgradeListener)listener ;
    }

    /**
     * 异步监听USB串口返回的数据
     */
    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {

                @Override
                public void onRunError(Exception e) {
                    SPLApplication.spl().mainRunnable(() -> {
                        disconnect();
                        onUpgradeException(e);
                        onInformation(SPLApplication.spl().getString(R.string.connection_disconnect));
                        SplFileCache.saveTranscriberExceptionMsg(e.getMessage());
                    });
                }

                @Override
                public void onNewData(final byte[] data) {
                    if ( FrameUtil.isEmpty(data)){
                        return;
                    }
                    if ( mJointTask != null ){
                        mJointTask.add2Cache(data);
                    }
                }
            };

    /**
     * Reads the port directly with the given timeout, bypassing mListener. Returns 0 when no port
     * has been selected.
     */
    public int receiveMsg(byte[] bytes , int timeout) throws IOException{
        if ( sPort == null ){
            return 0;
        }
        return sPort.read(bytes,timeout);
    }

    /**
     * Both notifiers post to the main thread and do nothing when no listener is set.
     */
    private void onUpgradeException(Exception e){
        if ( mUpgradeListener != null ){
            SPLApplication.spl().mainRunnable(() -> mUpgradeListener.onConnectError(e));
        }
    }

    private void onInformation( String msg){
        if ( mUpgradeListener != null ){
            SPLApplication.spl().mainRunnable(() -> mUpgradeListener.onConnectHint(msg));
        }
    }

    /**
     *   设置串口的参数
     * @param baudRate
     * @param dataBits
     * @param parity
     * @param stopBits
     */
    public void setSerialParameters(String baudRate , String dataBits , String parity ,String stopBits){
        // Either parseInt may throw NumberFormatException. A bad data-bit string leaves the new
        // rate stored and the other three fields unchanged.
        this.mBaudRate = Integer.parseInt(baudRate);
        this.mDataBit = Integer.parseInt(dataBits);
        // Parity codes: 0 none, 1 odd, 2 even, 3 mark, 4 space
        if (ResourceUtil.getString(R.string.check_bit_odd).equals(parity)) {
            this.mCheckBit = UsbSerialPort.PARITY_ODD;
        } else if (ResourceUtil.getString(R.string.check_bit_even).equals(parity)) {
            this.mCheckBit = UsbSerialPort.PARITY_EVEN;
        } else if (ResourceUtil.getString(R.string.check_bit_mark).equals(parity)) {
            this.mCheckBit = UsbSerialPort.PARITY_MARK;
        } else if (ResourceUtil.getString(R.string.check_bit_space).equals(parity)) {
            this.mCheckBit = UsbSerialPort.PARITY_SPACE;
        } else {
            this.mCheckBit = UsbSerialPort.PARITY_NONE;
        }

        // Stop bit codes: 1 -> 1, 2 -> 2, 1.5 -> 3
        if ( "1.5".equals(stopBits)){
            this.mStopBit = UsbSerialPort.STOPBITS_1_5;
        }else if ( "2".equals(stopBits)){
            this.mStopBit = UsbSerialPort.STOPBITS_2;
        }else {
            this.mStopBit = UsbSerialPort.STOPBITS_1;
        }
    }

}
