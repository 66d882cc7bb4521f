/*
 * Receives messages tagged with their protocol, and errors raised while the data threads run.
 */
package com.cyreria.operation.connect.listener;

import com.cyreria.operation.protocol.ProtocolEnum;

/**
 * @className OnDataListener
 * @Description 数据输出输入监听器
 */
public interface OnDataListener {

	void onData(ProtocolEnum protocol, byte[] msg);

	void onRunningError(Exception e);
}
