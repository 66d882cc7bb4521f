/*
 * Manages one classic Bluetooth link as a process-wide singleton: it runs device discovery, opens
 * an RFCOMM socket to the chosen device, and runs a reader thread and a writer thread over the
 * socket streams. Discovery results arrive through a broadcast receiver and are posted to the
 * search listener on the main thread. The expected order is setConnectDevice, then setProtocol,
 * then connect, then setDataListener and sendMsg. Calls made out of this order are ignored or only
 * show a toast. disconnect stops both threads, closes the socket and unregisters the receiver.
 * isConnected is shared state that connect sets and that disconnect, adapter shutdown and link
 * loss clear.
 */
package com.cyreria.operation.connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.IClient;
import com.cyreria.operation.connect.listener.IConnectListener;
import com.cyreria.operation.connect.listener.OnConnectBluetoothCppListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.ModuleConnectActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothClient implements IClient {

    private static final String TAG = "BluetoothClient";

    /**
     * Well-known Serial Port Profile service UUID; connect parses it to open an RFCOMM socket to
     * that service on the remote device.
     */
    private static final String UUID_SPP = "00001101-0000-1000-8000-00805F9B34FB";

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect; the two streams are also handed to the reader and writer threads and
     * returned by the getters below.
     */
    private BluetoothSocket mBluetoothSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    /**
     * Stays null until setProtocol is called; while it is null, connect starts no reader thread.
     */
    private ProtocolEnum mProtocolEnum;
    private BluetoothDevice mConnectDevice;
    private OnConnectBluetoothCppListener mConnectListener;
    private OnBluetoothSearchListener mSearchListener;

    /**
     * Both threads are created on each successful connect and cleared by disconnect, so null means
     * no running thread of that kind.
     */
    private BluetoothInputThread mBluetoothInput;
    private BluetoothOutputThread mBluetoothOutput;
    /**
     * Created on the first search and then reused; it is registered on every search and
     * unregistered only in disconnect.
     */
    private BluetoothClientReceiver mBluetoothClientReceiver;

    /**
     * Becomes true only after connect succeeds; it is cleared on failure, on disconnect, when the
     * adapter turns off and when the link drops.
     */
    private volatile boolean isConnected = false;

    /**
     * Holder idiom: the JVM initializes ClientHolder, and with it the single instance, on the
     * first call, with class-initialization thread safety.
     */
    public static BluetoothClient getInstance() {
        return ClientHolder.BLUETOOTH_CLIENT;
    }

    private static class ClientHolder {
        private static final BluetoothClient BLUETOOTH_CLIENT = new BluetoothClient();
    }

    private BluetoothClient(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isOpen() {
        return mBluetoothAdapter.isEnabled();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isConnected() {
        // Also requires the adapter to be on, so turning Bluetooth off reads as disconnected even
        // before the flag is cleared.
        return isConnected && mBluetoothAdapter.isEnabled();
    }

    /**
     * search for devices
     * note: the device does not pair, receive broadcast callbacks and determine the paired device itself.
     */
    @SuppressLint("MissingPermission")
    public void searchDevice(OnBluetoothSearchListener listener) {
        mSearchListener = listener;
        // A scan already in progress is cancelled so that startDiscovery begins a fresh one.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mBluetoothClientReceiver == null) {
            mBluetoothClientReceiver = new BluetoothClientReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        SPLApplication.spl().registerReceiver(mBluetoothClientReceiver, filter);
        // Asynchronous: devices arrive through the receiver, and the scan ends with
        // ACTION_DISCOVERY_FINISHED, which triggers onSearchCompleted.
        mBluetoothAdapter.startDiscovery();
        LogUtils.wTag(TAG, "startDiscovery(), registerReceiver.");
    }

    /**
     * Stop searching for devices manually
     */
    @SuppressLint("MissingPermission")
    public void stopSearch(){
        // Does nothing when no scan is running; the receiver stays registered either way.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Must be called before connect; this listener also receives the connect success and failure
     * callbacks.
     */
    public void setConnectDevice(BluetoothDevice device, OnConnectBluetoothCppListener connectListener) {
        mConnectDevice = device;
        mConnectListener = connectListener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void connect(){
        if (mConnectDevice == null) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.set_bluetooth_device));
            return;
        }

        try {
            // Only creates the socket; no link exists until connect is called below.
            mBluetoothSocket = mConnectDevice.createRfcommSocketToServiceRecord(UUID.fromString(UUID_SPP));
        } catch (IOException e) {
            e.printStackTrace();
            SPLApplication.spl().mainRunnable(() -> {
                if (mConnectListener != null) {
                    mConnectListener.onConnectError(e);
                }
            });
            return;
        }

        try {
            // Blocks until the link is made or fails, so connect should run off the main thread.
            mBluetoothSocket.connect();
            mInputStream = mBluetoothSocket.getInputStream();
            // The reader starts before the writer; if no protocol is set, the reader is skipped
            // and only the writer starts.
            startBluetoothInput(mBluetoothSocket.getInputStream());
            mOutputStream = mBluetoothSocket.getOutputStream();
            startBluetoothOutput(mBluetoothSocket.getOutputStream());
            // Listener callbacks are posted to the main thread through mainRunnable.
            if (mConnectListener != null) {
                SPLApplication.spl().mainRunnable(
                        () -> mConnectListener.onConnect(mConnectDevice.getAddress()));
            }
            // Set only after both threads have started, so isConnected stays false while the
            // socket is still connecting.
            isConnected = true;
        } catch (IOException e) {
            // On failure the socket is closed and dropped, so a later connect creates a new one,
            // and the error is delivered on the main thread.
            ConnectUtil.close(mBluetoothSocket);
            mBluetoothSocket = null;
            SPLApplication.spl().mainRunnable(() -> {
                if (mConnectListener != null) {
                    mConnectListener.onConnectError(e);
                }
            });
            isConnected = false;
            e.printStackTrace();
        }
    }

    private void startBluetoothInput(InputStream inputStream) {
        // Frames cannot be assembled without a protocol, so the reader is not started.
        if (mProtocolEnum == null) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.set_protocol_type));
            return;
        }
        mBluetoothInput = new BluetoothInputThread(inputStream, mProtocolEnum);
        mBluetoothInput.setName("bluetooth_input");
        mBluetoothInput.start();
    }

    private void startBluetoothOutput(OutputStream outputStream) {
        mBluetoothOutput = new BluetoothOutputThread(outputStream);
        mBluetoothOutput.setName("bluetooth_output");
        mBluetoothOutput.start();
    }

    @Override
    public void setProtocol(ProtocolEnum protocol) {
        mProtocolEnum = protocol;
        // A protocol change while connected is passed on to the running reader and its joint task.
        if (mBluetoothInput != null) {
            mBluetoothInput.setProtocolEnum(mProtocolEnum);
        }
    }

    @Override
    public void sendMsg(byte[] msg) {
        // Before connect or after disconnect there is no writer, so the message is dropped and a
        // toast is shown.
        if (mBluetoothOutput == null) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.null_write_runnable));
            return;
        }

        mBluetoothOutput.sendMsg(msg);
    }

    @Override
    public void setDataListener(OnDataListener listener) {
        // Takes effect only once connect has started the reader, so call it after connecting; the
        // same listener receives reader data and writer errors.
        if (mBluetoothInput == null) {
            return;
        }
        mBluetoothInput.setDataListener(listener);
        mBluetoothOutput.setOnDataListener(listener);
    }

    @Override
    public void setConnectListener(IConnectListener connectListener) {
        // Requires an OnConnectBluetoothCppListener; any other IConnectListener type throws
        // ClassCastException.
        mConnectListener = (OnConnectBluetoothCppListener) connectListener;
    }

    @Override
    public void disconnect(){
        LogUtils.eTag(TAG, "disconnect");
        // Each thread is only signalled to stop and closes its own stream when its loop ends; the
        // socket is closed right after in any case.
        if (mBluetoothInput != null && mBluetoothInput.isAlive()) {
            mBluetoothInput.stopRead();
            mBluetoothInput = null;
        }
        if (mBluetoothOutput != null && mBluetoothOutput.isAlive()) {
            mBluetoothOutput.stopSend();
            mBluetoothOutput = null;
        }
        ConnectUtil.close(mBluetoothSocket);
        isConnected = false;

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second disconnect with no search in between; the catch absorbs this.
        try {
            if (null != mBluetoothClientReceiver) {
                SPLApplication.ctx().unregisterReceiver(mBluetoothClientReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches discovery and link broadcasts; every listener call is posted to the main thread.
     */
    private class BluetoothClientReceiver extends BroadcastReceiver{

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, TextUtils.isEmpty(action) ? "NULL ACTION!" : action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // Bonded devices go to onSearchPairedDevice and all others to onSearchNewerDevice,
                // so the caller can list the two groups separately.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    SPLApplication.spl().mainRunnable(() -> {
                        if (null != mSearchListener) {
                            mSearchListener.onSearchNewerDevice(device);
                        }
                    });
                } else {
                    SPLApplication.spl().mainRunnable(() -> {
                        if (null != mSearchListener) {
                            mSearchListener.onSearchPairedDevice(device);
                        }
                    });
                }
                Log.i(TAG, device.getName() + " --- " + device.getAddress());
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                SPLApplication.spl().mainRunnable(() -> {
                    if (null != mSearchListener) {
                        mSearchListener.onSearchCompleted();
                    }
                });
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to 0, which matches neither STATE_ON nor
                // STATE_OFF, so handleBluetoothState ignores it.
                handleBluetoothState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // A lost link clears the flag, closes the connection through ClientManager and
                // sends the user back to ModuleConnectActivity. Only the connected device counts.
                BluetoothDevice lostDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (!isConnected || (mConnectDevice != null && lostDevice != null
                        && !mConnectDevice.getAddress().equals(lostDevice.getAddress()))) {
                    return;
                }
                isConnected = false;
                ClientManager.getManager().close();
                ToastUtils.showShort(SPLApplication.spl().getString(R.string.bluetooth_disconnected));
                toSelectActivity();
            }

        }
    }


    /**
     * Only the on and off states are handled; the turning-on and turning-off transitions fall
     * through.
     */
    private void handleBluetoothState(int whatState) {
        if (BluetoothAdapter.STATE_ON == whatState) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.bluetooth_opened));
        } else if (BluetoothAdapter.STATE_OFF == whatState) {
            // Adapter off is handled like a lost link: the same close and the same return to the
            // connection screen.
            isConnected = false;
            ClientManager.getManager().close();
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.bluetooth_closed));
            toSelectActivity();
        }
    }

    /**
     * Returns the stream that the reader thread also reads; it is null before the first successful
     * connect.
     */
    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    /**
     * Changes how long the reader sleeps when no bytes are available; it is ignored when no reader
     * exists.
     */
    public void setInputInterval(long interval) {
        if (mBluetoothInput != null) {
            mBluetoothInput.setInterval(interval);
        }
    }

    private void toSelectActivity() {
        Intent intent = new Intent(SPLApplication.ctx(), ModuleConnectActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SPLApplication.ctx().startActivity(intent);
    }
}
