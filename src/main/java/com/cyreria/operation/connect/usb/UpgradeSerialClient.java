/*
 * Keeps one shared USB serial connection. connect scans all attached USB serial drivers off the
 * main thread, opens the first port found with the values stored by setSerialParameters, and posts
 * progress, success or failure to the OnSerialUpgradeListener on the main thread. At any baud rate
 * other than 115200, a SerialInputOutputManager runs on a single-thread executor and feeds
 * received bytes into MessageJointTask. At 115200 no manager runs, so sendMsg writes to the port
 * directly and callers fetch replies with receiveMsg. setProtocol must be called before data
 * arrives, because until then mJointTask is null and received bytes are dropped.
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
import com.cyreria.operation.utils.FileStoreUtils;
import com.cyreria.operation.utils.ParseUtils;
import com.cyreria.operation.utils.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpgradeSerialClient implements IClient {
    private static final String TAG = "UpgradeSerialClient";

    /**
     * Ports found by the latest scan. The list is replaced as a whole in onPostExecute, and only
     * index 0 is ever opened.
     */
    private List<UsbSerialPort> mEntries = new ArrayList<>();
    /**
     * Currently selected port. disconnect does not clear it, so switchBaudRate can use it to tell
     * whether a connection was ever made.
     */
    private UsbSerialPort sPort;
    private UsbManager sUsbManager;
    private SerialInputOutputManager mSerialIoManager;
    /**
     * Runs SerialInputOutputManager instances one at a time. A newly submitted manager waits in
     * the queue until the previous manager's run has returned.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private OnSerialUpgradeListener mUpgradeListener;
    private ProtocolEnum mProtocol;

    //数据位
    private int mDataBit;
    //波特率
    private int mBaudRate;
    //校验位
    private int mCheckBit;
    //停止位
    private int mStopBit;

    /**
     * Takes the received byte chunks. It stays null until setProtocol runs, and while it is null
     * onNewData discards all data.
     */
    private MessageJointTask mJointTask;

    /**
     * The UsbManager is fetched once here. connect reports that USB serial is unsupported when
     * this service is missing.
     */
    private UpgradeSerialClient() {
        sUsbManager = (UsbManager) SPLApplication.ctx().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Initialization-on-demand holder: the single instance is created on the first getInstance
     * call, and class initialization makes that creation thread safe.
     */
    private static class ClientHolder {
        private static final UpgradeSerialClient SERIAL_CLIENT = new UpgradeSerialClient();

    }

    public static UpgradeSerialClient getInstance() {
        return ClientHolder.SERIAL_CLIENT;
    }

    @Override
    public void setProtocol(ProtocolEnum protocol) {
        this.mProtocol = protocol;
        if ( mJointTask == null){
            mJointTask = MessageJointTask.getInstance();
            mJointTask.init(protocol);
        }
    }

    /**
     * Sets the same field as setConnectListener, but without the cast.
     */
    public void setOnSerialUpgradeListener(OnSerialUpgradeListener listener){
        this.mUpgradeListener = listener;
    }

    @Override
    public void connect() {
        if (sUsbManager == null) {
            //系统不支持
            onInformation(SPLApplication.spl().getString(R.string.unsupport_usb_serial));
            return;
        }
        new AsyncTask<Void, Void, List<UsbSerialPort>>() {
            @Override
            protected List<UsbSerialPort> doInBackground(Void... params) {
                onInformation(SPLApplication.spl().getString(R.string.refresh_device_list));
                SystemClock.sleep(1000);
                final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(sUsbManager);

                final List<UsbSerialPort> result = new ArrayList<>();
                for (final UsbSerialDriver driver : drivers) {
                    // Add all ports from this driver to the list of available ports.
                    result.addAll(driver.getPorts());
                }

                return result;
            }

            @Override
            protected void onPostExecute(List<UsbSerialPort> result) {
                // Clearing first means an empty scan leaves mEntries empty, so openDeviceConnect
                // returns before sPort is changed.
                mEntries.clear();
                mEntries.addAll(result);
                // The port count fills the resource format string. For example, two adapters found
                // gives the count 2.
                onInformation(String.format(SPLApplication.spl().getString(R.string.refresh_done_discover_n_device), mEntries.size()));
                openDeviceConnect();
            }

        }.execute((Void) null);
    }

    /**
     * Runs on the main thread from onPostExecute. It picks the first scanned port, opens it, and
     * decides whether a background reader is needed.
     */
    private void openDeviceConnect() {
        if ( FrameUtil.isEmpty(mEntries)){
           return;
        }
        if  ( mEntries.size() > 0 ){
            sPort = mEntries.get(0);
        }
        // A null first entry is reported to the listener as "no USB device".
        if ( sPort == null ){
            onInformation(SPLApplication.spl().getString(R.string.null_usb_device));
            return;
        }

        openSerialConnection();
        // At 115200 the IO manager is not started
        if ( mBaudRate != 115200 ){
            // At any other rate, for example 9600, reading restarts so incoming bytes flow through
            // mListener into MessageJointTask.
            onDeviceStateChange();
        }
    }

    /**
     * Opens the USB device and configures the port. The stored values go to setParameters in its
     * order: baud, data bits, stop bits, then the parity code.
     */
    private void openSerialConnection() {
        UsbDeviceConnection connection = sUsbManager.openDevice(sPort.getDriver().getDevice());
        // openDevice returns null when the device cannot be opened. In that case only onOpenFailed
        // is posted.
        if (connection == null) {
            onConnectFailed();
            return;
        }
        try {
            sPort.open(connection);
            sPort.setParameters(mBaudRate, mDataBit, mStopBit, mCheckBit);
            // Success is posted to the main thread along with the port and the baud rate that was
            // applied.
            if ( mUpgradeListener != null ) {
                SPLApplication.spl().mainRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mUpgradeListener.onConnect(sPort, mBaudRate);
                    }
                });
            }
        } catch (IOException e) {
            // If open or setParameters fails, the error goes to the listener as onConnectError and
            // is logged, then the port is closed. A failure while closing is ignored, so the
            // listener sees only the original exception.
            onUpgradeException(e);
            SplFileCache.saveTranscriberExceptionMsg(e.getMessage());
            try {
                sPort.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Stops reading first. If no port was ever selected, nothing else happens. Otherwise the new
     * rate is stored and a full rescan and reopen follows, while the other three parameters keep
     * their stored values. Moving to or from 115200 also switches between managed and direct I/O.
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
        // These values are only stored and take effect at the next open. They do not change a port
        // that is already open. The check bit and stop bit codes match what the String overload
        // produces.
        this.mBaudRate = baud;
        this.mDataBit = databit;
        this.mCheckBit = checkbit;
        this.mStopBit = stopbit;
    }
    /**
     * Public, so callers can stop background reading without closing the port. It is also the
     * first step of onDeviceStateChange. Once the field is null, sendMsg falls back to direct
     * writes.
     */
    public void stopIoManager() {
        if (mSerialIoManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            SplFileCache.saveTranscriberExceptionMsg(TAG + " -> Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    /**
     * Builds a new manager bound to the current port and mListener every time. A stopped manager
     * is never resubmitted.
     */
    private void startIoManager() {
        if (sPort != null) {
            Log.i(TAG, "Starting io manager ..");
            SplFileCache.saveTranscriberExceptionMsg(TAG + " -> Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
            mExecutor.submit(mSerialIoManager);
        }
    }

    /**
     * Stopping before starting ensures mSerialIoManager refers to at most one manager.
     */
    private void onDeviceStateChange() {
        stopIoManager();
        startIoManager();
    }

    @Override
    public void disconnect() {
        // At 115200 no manager runs, and the port is closed all the same.
        if ( mSerialIoManager != null || sPort != null ){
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
                    disconnect();
                    onUpgradeException(e);
                    onInformation("连接断开");
                    SplFileCache.saveTranscriberExceptionMsg(e.getMessage());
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
     * Blocking read from the port. At 115200 no manager reads the port, so this is the only way
     * replies come back. Returns 0 when no port has been selected; otherwise returns the port's
     * read result.
     */
    public int receiveMsg(byte[] bytes , int timeout) throws IOException{
        if ( sPort == null ){
            return 0;
        }
        return sPort.read(bytes,timeout);
    }

    /**
     * Every listener notification is posted through mainRunnable, so it runs on the main thread
     * even when raised from the AsyncTask or the IO thread. Notifications are skipped when no
     * listener is set.
     */
    private void onConnectFailed(){
        if ( mUpgradeListener != null ){
            SPLApplication.spl().mainRunnable(new Runnable() {
                @Override
                public void run() {
                    mUpgradeListener.onOpenFailed();
                }
            });
        }
    }

    private void onUpgradeException(Exception e){
        if ( mUpgradeListener != null ){
            SPLApplication.spl().mainRunnable(new Runnable() {
                @Override
                public void run() {
                    mUpgradeListener.onConnectError(e);
                }
            });
        }
    }

    private void onInformation( String msg){
        if ( mUpgradeListener != null ){
            SPLApplication.spl().mainRunnable(new Runnable() {
                @Override
                public void run() {
                    mUpgradeListener.onConnectHint(msg);
                }
            });
        }
    }

    private void onReceivedAddressRequest(byte[] packet){
        if ( mUpgradeListener != null ){
            SPLApplication.spl().mainRunnable(new Runnable() {
                @Override
                public void run() {
                    mUpgradeListener.onReceiveAddressRequest(packet,mProtocol);
                }
            });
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
        // parseInt throws NumberFormatException for non-numeric text. For example, a bad data-bit
        // string leaves the new baud rate stored, while data bits, parity and stop bits keep their
        // old values.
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

    // XModem control bytes: 'C', EOT, ACK, NAK, CAN
    private boolean isXmodemRcvKeyword(byte data){
        return ( data == 67 || data == 4
                || data == 6 || data == 21
                || data == 24);
    }

}
