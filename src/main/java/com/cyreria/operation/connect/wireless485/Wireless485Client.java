/*
 * Single TCP client for a wireless 485 link. connect opens the socket on a worker thread, starts
 * one reader and one writer thread on it, and reports success, timeout or error to the connect
 * listener on the main thread. The caller must set the address, port and protocol before connect.
 * The data listener must be set after connecting, because it is handed only to threads that
 * already exist.
 * disconnect stops both threads and closes the socket.
 */
package com.cyreria.operation.connect.wireless485;

import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.IClient;
import com.cyreria.operation.connect.listener.IConnectListener;
import com.cyreria.operation.connect.listener.OnConnectListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.utils.ToastUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Wireless485Client implements IClient {

    private static final String TAG = "Wireless485Client";
    private String mIpAddress;
    private int mPort;
    private Socket mSocket;
    private ConnectInputThread mInputThread;
    private ConnectOutputThread mOutputThread;
    private OnConnectListener mConnectListener;
    private ProtocolEnum mProtocolEnum;

    private Wireless485Client() {

    }

    /**
     * The holder class defers creating the single instance until getInstance is first called.
     */
    private static class ClientHolder {
        private static final Wireless485Client WIRELESS_485_CLIENT = new Wireless485Client();
    }

    public static Wireless485Client getInstance() {
        return Wireless485Client.ClientHolder.WIRELESS_485_CLIENT;
    }

    /**
     * The port text goes through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    public void setParameter(String ip, String port) {
        this.mIpAddress = ip;
        this.mPort = Integer.parseInt(port);
    }

    @Override
    public void connect() {
        // The reader needs the protocol to set up frame joining, so connect stops with a prompt
        // when none is set.
        if (mProtocolEnum == null) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.set_protocol_type));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSocket = new Socket();
                    ToastUtils.showShort(SPLApplication.spl().getString(R.string.start_connect));
                    // Gives up after 3000 ms with a SocketTimeoutException.
                    mSocket.connect(new InetSocketAddress(mIpAddress, mPort), 3000);

                    if (mSocket.isConnected()) {
                        Log.i(TAG, "socket connect: " + mSocket.isConnected());
                        startOutputInput();
                        if (mConnectListener != null) {
                            SPLApplication.spl().mainRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    mConnectListener.onConnect();
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    // Every IO error reaches the listener before cleanup: a timeout as
                    // onAcceptTimeout, any other as onConnectError.
                    if (e instanceof SocketTimeoutException) {
                        if (mConnectListener != null) {
                            SPLApplication.spl().mainRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    String message = SPLApplication.spl().getString(R.string.timeout_connect);
                                    mConnectListener.onAcceptTimeout(message);
                                }
                            });
                        }
                    } else if (mConnectListener != null) {
                        SPLApplication.spl().mainRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mConnectListener.onConnectError(e);
                            }
                        });
                    }
                    e.printStackTrace();
                    // release the half-opened connection only when connecting failed
                    disconnect();
                }
            }
        }).start();
    }

    /**
     * Creates a missing reader or writer thread and replaces one that has already ended.
     */
    private void startOutputInput() {
        if (mInputThread == null) {
            startInputThread(mSocket);
        }
        if (!mInputThread.isAlive()) {
            mInputThread = null;
            startInputThread(mSocket);
        }
        if (mOutputThread == null) {
            startOutputThread(mSocket);
        }
        if (!mOutputThread.isAlive()) {
            mOutputThread = null;
            startOutputThread(mSocket);
        }
    }

    private void startInputThread(Socket socket) {
        // The reader gets the protocol at construction, so a later setProtocol call does not
        // affect a running thread.
        mInputThread = new ConnectInputThread(socket,mProtocolEnum);
        mInputThread.setName("wireless_in_thread");
        mInputThread.start();
    }

    private void startOutputThread(Socket socket) {
        mOutputThread = new ConnectOutputThread(socket);
        mOutputThread.setName("wireless_out_thread");
        mOutputThread.start();
    }

    @Override
    public void sendMsg(byte[] message) {
        // Messages sent before a connection exists are dropped silently.
        if (mOutputThread == null) {
            return;
        }
        mOutputThread.sendMsg(message);
    }

    @Override
    public void setProtocol(ProtocolEnum protocolEnum) {
        this.mProtocolEnum = protocolEnum;
    }

    @Override
    public void setDataListener(OnDataListener listener) {
        // Only threads that exist now receive the listener; it is not stored for threads started
        // later.
        if (mInputThread != null) {
            mInputThread.setDataListener(listener);
        }
        if (mOutputThread != null) {
            mOutputThread.setDataListener(listener);
        }
    }

    @Override
    public void setConnectListener(IConnectListener connectListener) {
        // The cast throws ClassCastException for any IConnectListener that is not an
        // OnConnectListener.
        this.mConnectListener = (OnConnectListener) connectListener;
    }

    @Override
    public void disconnect() {
        // The fields are nulled after stopping, so the next connect builds fresh threads.
        if (mInputThread != null) {
            mInputThread.stopRead();
            mInputThread = null;
        }
        if (mOutputThread != null) {
            mOutputThread.stopWrite();
            mOutputThread = null;
        }
        ConnectUtil.close(mSocket);
    }

}
