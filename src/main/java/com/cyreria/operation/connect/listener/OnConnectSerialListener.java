/*
 * Serial connection callbacks: failure to open the USB device, and success carrying the opened
 * port.
 */
package com.cyreria.operation.connect.listener;

import com.cyreria.operation.connect.usb.driver.UsbSerialPort;

/**
 * @className OnConnectSerialListener
 * 串口连接监听器
 */
public interface OnConnectSerialListener extends IConnectListener {
    void onOpenFailed();
    void onConnect(UsbSerialPort port);
}
