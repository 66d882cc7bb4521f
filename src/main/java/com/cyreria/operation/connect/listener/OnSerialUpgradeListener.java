/*
 * Upgrade-flow serial callbacks: open failure, connection with port and baud rate, module mode
 * changes and address requests with their protocol.
 */
package com.cyreria.operation.connect.listener;

import com.cyreria.operation.connect.usb.driver.UsbSerialPort;
import com.cyreria.operation.protocol.ProtocolEnum;

public interface OnSerialUpgradeListener extends IConnectListener {

	void onOpenFailed();

	void onConnect(UsbSerialPort port, int baudRate);

	void onReceiveModuleModeChanged(byte mode);

	void onReceiveAddressRequest(byte[] address, ProtocolEnum protocol);
}
