/*
 * Serves the Ethernet link as a TCP server. connect() binds the port set by setParameter on a new
 * thread, waits for a single client, then runs one receive thread and one send thread on that
 * socket. The protocol must be set before the client connects, because the receive thread takes it
 * when it is built. Connection events reach an OnConnectListener on the main thread.
 */
package com.cyreria.operation.connect.ethernet;

import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.IClient;
import com.cyreria.operation.connect.listener.IConnectListener;
import com.cyreria.operation.connect.listener.OnConnectListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.connect.wireless485.ConnectInputThread;
import com.cyreria.operation.connect.wireless485.ConnectOutputThread;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.utils.ToastUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * @file EthernetClient.java
 * @Description 以太网
 */
public class EthernetClient implements IClient {

	private final static String TAG = "EthernetClient";

	private int mMonitorPort;
	private ServerSocket mServerSocket;
	private ProtocolEnum mProtocolEnum;
	private ConnectInputThread mInputThread;
	private ConnectOutputThread mOutputThread;

	private OnConnectListener mConnectListener;

	public static EthernetClient getInstance() {
		return ClientHolder.ETHERNET_CLIENT;
	}

	
	
	/**
	 * @Description 设置参数
	 * @param port 连接端口号
	 */
	public void setParameter(String port) {
		// Non-numeric text throws NumberFormatException. The port is read only when connect next
		// binds.
		mMonitorPort = Integer.parseInt(port);
	}

	/**
	 * @Description 开启服务,等待连接进来.
	 */
	@Override
	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mServerSocket = new ServerSocket();
					// Reuse is enabled before bind so the port can be bound again soon after an
					// earlier server socket on it has closed.
					mServerSocket.setReuseAddress(true);
					mServerSocket.bind(new InetSocketAddress(mMonitorPort));

					ToastUtils.showShort(SPLApplication.spl().getString(R.string.waiting_courts_connect));

					// Blocks until one client connects; each connect call serves only this one
					// socket.
					Socket socket = mServerSocket.accept();
					Log.i(TAG, "socket connect: "+socket.isConnected());
					startOutputInputThread(socket);

					if (mConnectListener != null)
						SPLApplication.spl().mainRunnable(() -> mConnectListener.onConnect());

				} catch (IOException e) {
					if (e instanceof SocketTimeoutException) {
						if (mConnectListener != null)
							SPLApplication.spl().mainRunnable(()
									-> mConnectListener.onAcceptTimeout("连接失败: 超时."));
					} else if (mConnectListener != null)
						SPLApplication.spl().mainRunnable(() -> mConnectListener.onConnectError(e));
					e.printStackTrace();
					// release the half-opened server only when waiting for the client failed
					disconnect();
				}
			}
		}).start();
	}

	/**
	 * 开启收发数据线程
	 *
	 * @param socket
	 */
	private void startOutputInputThread(Socket socket) {
		// Each thread is created when absent and replaced when it has already finished, so
		// afterwards both fields hold started threads.
		if (mInputThread == null) {
			startInputThread(socket);
		}
		if (!mInputThread.isAlive()) {
			mInputThread = null;
			startInputThread(socket);
		}
		if (mOutputThread == null) {
			startOutputThread(socket);
		}
		if (!mOutputThread.isAlive()) {
			mOutputThread = null;
			startOutputThread(socket);
		}
	}

	/**
	 * 开启收数据线程
	 *
	 * @param socket
	 */
	private void startInputThread(Socket socket) {
		mInputThread = new ConnectInputThread(socket, mProtocolEnum);
		mInputThread.setName("ethernet_in_thread");
		mInputThread.start();
	}

	/**
	 * 开启发数据线程
	 *
	 * @param socket
	 */
	private void startOutputThread(Socket socket) {
		mOutputThread = new ConnectOutputThread(socket);
		mOutputThread.setName("ethernet_out_thread");
		mOutputThread.start();
	}

	/**
	 * 发送数据
	 * @param msg
	 */
	@Override
	public void sendMsg(byte[] msg) {
		// Until the send thread exists, messages are dropped without notice.
		if (mOutputThread == null) {
			return;
		}
		mOutputThread.sendMsg(msg);
	}

	/**
	 * 关闭连接
	 */
	@Override
	public void disconnect() {
		if (mInputThread != null) {
			mInputThread.stopRead();
			// The fields are cleared so the next accepted socket gets fresh threads.
			mInputThread = null;
		}
		if (mOutputThread != null) {
			mOutputThread.stopWrite();
			mOutputThread = null;
		}
		ConnectUtil.close(mServerSocket);
	}

	/**
	 * 设置当前使用的协议
	 * 
	 * @param protocol
	 */
	@Override
	public void setProtocol(ProtocolEnum protocol) {
		mProtocolEnum = protocol;
	}

	/**
	 * 设置数据输入输出监听
	 * 
	 * @param listener
	 */
	@Override
	public void setDataListener(OnDataListener listener) {
		// The listener is passed only to threads that exist now and is not kept, so call this
		// after a client connects.
		if (mInputThread != null) {
			mInputThread.setDataListener(listener);
		}
		if (mOutputThread != null) {
			mOutputThread.setDataListener(listener);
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
		// Any IConnectListener other than an OnConnectListener throws ClassCastException.
		mConnectListener = (OnConnectListener) listener;
	}

	/**
	 * 私有化默认构造器
	 */
	private EthernetClient() { }

	/**
	 * The nested holder is initialized on the first getInstance call, which creates the single
	 * instance lazily without locking.
	 */
	private static class ClientHolder {
		private static final EthernetClient ETHERNET_CLIENT = new EthernetClient();
	}
}
