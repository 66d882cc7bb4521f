package com.cyreria.operation;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a CDC-ACM USB serial adapter. Robolectric's own connection shadow writes every bulk
 * transfer to the outgoing pipe whatever the endpoint's direction; here a transfer on the IN
 * endpoint takes what the test fed with {@link #reply}, waiting up to its timeout as a device would
 * (-1 when nothing came). Use with {@code @Config(shadows = ShadowUsbSerialDevice.class)}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbSerialDevice extends ShadowUsbDeviceConnection {
    private static final LinkedBlockingQueue<byte[]> INCOMING = new LinkedBlockingQueue<>();
    private static volatile ShadowUsbSerialDevice sOpened;
    /** The last SET_LINE_CODING payload (baud LE 4, stop format, parity, data bits). */
    public static volatile byte[] lineCoding;

    /** Registers one attached CDC-ACM adapter (communication + data interface), permission granted. */
    public static UsbDevice attach() {
        INCOMING.clear();
        lineCoding = null;
        sOpened = null;
        UsbInterface comm = new UsbInterface(0, 0, "comm", UsbConstants.USB_CLASS_COMM, 2, 1);
        comm.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{comm, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x5523, 2, 0, 0, "maker",
                "serial", "1.0", new UsbConfiguration[]{configuration}, "0001", false, false, false, false,
                false).build(new android.hardware.usb.IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Feeds the device's reply; the app's next read on the IN endpoint gets it. */
    public static void reply(byte[] frame) {
        INCOMING.add(frame);
    }

    /** What the app wrote next on the OUT endpoint. */
    public static byte[] sent() {
        Peer.until(() -> sOpened != null, 5000);
        return Peer.read(sOpened.getOutgoingDataStream(), 5000);
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA) {
            return true;
        }
        sOpened = this;
        return super.claimInterface(intf, force);
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface intf) {
        return intf.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA || super.releaseInterface(intf);
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        if (request == 0x20) {
            lineCoding = buffer.clone();
        }
        return length;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
        try {
            byte[] data = INCOMING.poll(timeout, TimeUnit.MILLISECONDS);
            if (data == null) {
                return -1;
            }
            System.arraycopy(data, 0, buffer, offset, data.length);
            return data.length;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

}
