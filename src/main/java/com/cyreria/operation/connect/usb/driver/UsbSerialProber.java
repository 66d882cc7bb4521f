/*
 * Looks through the attached USB devices and returns a driver for each one a driver here
 * supports. Only the CDC-ACM class driver exists, so devices are matched by interface class.
 */
package com.cyreria.operation.connect.usb.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        final List<UsbSerialDriver> result = new ArrayList<>();
        for (final UsbDevice device : usbManager.getDeviceList().values()) {
            if (CdcAcmSerialDriver.probe(device)) {
                result.add(new CdcAcmSerialDriver(device));
            }
        }
        return result;
    }
}
