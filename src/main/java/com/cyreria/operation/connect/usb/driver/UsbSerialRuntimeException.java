/*
 * Unchecked exception for USB serial failures; each constructor passes its message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.cyreria.operation.connect.usb.driver;

public class UsbSerialRuntimeException extends RuntimeException {
    public UsbSerialRuntimeException() {
        super();
    }

    public UsbSerialRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UsbSerialRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public UsbSerialRuntimeException(Throwable throwable) {
        super(throwable);
    }

}
