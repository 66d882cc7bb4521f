/*
 * Driver for USB CDC-ACM (communication device class) serial devices. The device has a
 * communication interface that takes the class requests and a data interface with one bulk IN
 * and one bulk OUT endpoint that carry the serial bytes. It exposes a single port.
 */
package com.cyreria.operation.connect.usb.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Serves a single port object created with the driver, so getPorts returns the same instance each
 * time and its open state lasts between calls.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {
    //类请求: 主机到设备, 类, 接收者为接口
    private static final int REQUEST_TYPE = UsbConstants.USB_TYPE_CLASS | 0x01;
    /**
     * CDC class request codes, both sent by sendAcmControl to the control interface.
     */
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    //DTR | RTS
    private static final int LINE_STATE_DTR_RTS = 0x03;
    /**
     * Timeout for each control transfer; a request that runs past it fails with an IOException.
     */
    private static final int CONTROL_TIMEOUT_MILLIS = 5000;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort = new CdcAcmSerialPort();

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
    }

    /**
     * A device is taken as CDC-ACM when one of its interfaces is a CDC data interface.
     */
    static boolean probe(UsbDevice device) {
        // Only the data interface is required; open also works when no communication interface is
        // present.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return true;
            }
        }
        return false;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    /**
     * A non-null mConnection marks the port open. open fills the other fields and close clears
     * them all.
     */
    private class CdcAcmSerialPort implements UsbSerialPort {
        private UsbDeviceConnection mConnection;
        private UsbInterface mControlInterface;
        private UsbInterface mDataInterface;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public int getPortNumber() {
            return 0;
        }

        @Override
        public String getSerial() {
            // Reads through the open connection, so open must have run first.
            return mConnection.getSerial();
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // A second open is refused; close must run before the port can be reopened.
            if (mConnection != null) {
                throw new IOException("Already open");
            }
            // Kept before the interfaces are claimed, so close() after a failed open still
            // releases the connection.
            mConnection = connection;
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface intf = mDevice.getInterface(i);
                // The first interface of each class is kept, and later ones of the same class are
                // ignored.
                if (mControlInterface == null && intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    mControlInterface = intf;
                } else if (mDataInterface == null && intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    mDataInterface = intf;
                }
            }
            // The control interface is optional. force=true lets Android detach a kernel driver
            // that holds the interface.
            if (mControlInterface != null && !connection.claimInterface(mControlInterface, true)) {
                throw new IOException("Could not claim control interface");
            }
            if (!connection.claimInterface(mDataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }
            for (int i = 0; i < mDataInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = mDataInterface.getEndpoint(i);
                // Interrupt and other non-bulk endpoints are skipped. When there are several bulk
                // endpoints in one direction, the last one wins.
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    mReadEndpoint = ep;
                } else {
                    mWriteEndpoint = ep;
                }
            }
            // If this check or the DTR/RTS request throws, the interfaces stay claimed and
            // mConnection stays set, so the caller should still call close.
            if (mReadEndpoint == null || mWriteEndpoint == null) {
                throw new IOException("No bulk endpoints on data interface");
            }
            // 打开 DTR/RTS, 多数设备在此之后才收发数据
            sendAcmControl(SET_CONTROL_LINE_STATE, LINE_STATE_DTR_RTS, null);
        }

        @Override
        public void close() throws IOException {
            // Calling close on a closed port does nothing, so repeated calls are harmless.
            if (mConnection == null) {
                return;
            }
            if (mDataInterface != null) {
                mConnection.releaseInterface(mDataInterface);
            }
            if (mControlInterface != null) {
                mConnection.releaseInterface(mControlInterface);
            }
            // Closing the connection here means the port owns the connection passed to open.
            mConnection.close();
            mConnection = null;
            mControlInterface = null;
            mDataInterface = null;
            mReadEndpoint = null;
            mWriteEndpoint = null;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            long start = System.nanoTime();
            int n = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
            if (n < 0) {
                // 超时与断开都返回 -1: 未到超时就返回视为设备已断开
                long elapsed = (System.nanoTime() - start) / 1000000;
                // Example with a 200 ms timeout: a failure after 5 ms throws, while a failure
                // after 200 ms returns 0. A timeout of 0 waits without limit, so any failure
                // counts as a lost connection.
                if (timeoutMillis == 0 || elapsed < timeoutMillis) {
                    throw new IOException("USB connection lost");
                }
                return 0;
            }
            return n;
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            int offset = 0;
            while (offset < src.length) {
                // The offset overload sends only the unsent tail. For 100 bytes where the first
                // transfer takes 64, the next call sends 36 bytes from offset 64.
                int n = mConnection.bulkTransfer(mWriteEndpoint, src, offset, src.length - offset, timeoutMillis);
                // A zero count is treated as failure too, since the offset would never advance.
                // Bytes already sent stay sent, and the message reports only the remainder.
                if (n <= 0) {
                    throw new IOException("Error writing " + (src.length - offset) + " bytes at offset " + offset);
                }
                offset += n;
            }
            return offset;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // bCharFormat: 0 = 1 位, 1 = 1.5 位, 2 = 2 位; bParityType 与 PARITY_* 取值相同
            int charFormat = stopBits == STOPBITS_1_5 ? 1 : stopBits == STOPBITS_2 ? 2 : 0;
            // Seven-byte line coding: the baud rate low byte first, then stop bits, parity and
            // data bits. For example, 9600 = 0x2580 becomes 80 25 00 00.
            byte[] lineCoding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) charFormat, (byte) parity, (byte) dataBits};
            sendAcmControl(SET_LINE_CODING, 0, lineCoding);
        }

        private void sendAcmControl(int request, int value, byte[] data) throws IOException {
            // wIndex is the control interface number, or 0 when none was found.
            int index = mControlInterface != null ? mControlInterface.getId() : 0;
            int length = data != null ? data.length : 0;
            int result = mConnection.controlTransfer(REQUEST_TYPE, request, value, index, data, length, CONTROL_TIMEOUT_MILLIS);
            // Only a negative result counts as failure; a short transfer is not checked.
            if (result < 0) {
                throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed: " + result);
            }
        }
    }
}
