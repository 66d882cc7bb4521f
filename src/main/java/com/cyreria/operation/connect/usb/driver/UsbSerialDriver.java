/*
 * Contract for a USB serial driver: gives access to the underlying UsbDevice and the list of its
 * serial ports.
 */
package com.cyreria.operation.connect.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    /**
     * Returns all available ports for this device.
     */
    List<UsbSerialPort> getPorts();

}
