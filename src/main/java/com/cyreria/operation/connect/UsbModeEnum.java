/*
 * USB serial modes that ClientManager derives from the protocol, each with a fixed integer that
 * mode() returns.
 */
package com.cyreria.operation.connect;

public enum UsbModeEnum {
    TRANSCRIBER(1),

    CCO(2),

    DIRECT(3),

    MONITOR(4);

    private int mMode;

    UsbModeEnum(int modeInt) {
        this.mMode = modeInt;
    }

    public int mode() {
        return mMode;
    }
}
