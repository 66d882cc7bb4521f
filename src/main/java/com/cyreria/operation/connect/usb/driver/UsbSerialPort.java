/*
 * One serial port of a USB serial device: opened on a UsbDeviceConnection, configured with line
 * settings, then read and written in blocking calls with a timeout until it is closed.
 */
package com.cyreria.operation.connect.usb.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    //停止位
    int STOPBITS_1 = 1;
    int STOPBITS_1_5 = 3;
    int STOPBITS_2 = 2;
    //校验位
    int PARITY_NONE = 0;
    int PARITY_ODD = 1;
    int PARITY_EVEN = 2;
    int PARITY_MARK = 3;
    int PARITY_SPACE = 4;

    UsbSerialDriver getDriver();

    int getPortNumber();

    /**
     * Serial number of the device, read through the open connection.
     */
    String getSerial();

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * Returns the number of bytes read, 0 when nothing arrived within the timeout.
     */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    /**
     * Writes the whole array and returns the number of bytes written.
     */
    int write(byte[] src, int timeoutMillis) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
}
