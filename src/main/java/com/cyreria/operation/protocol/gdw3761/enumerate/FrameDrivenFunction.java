/*
 * Lists function codes for the responding side of an exchange; code() returns the int value stored
 * with each constant.
 */
package com.cyreria.operation.protocol.gdw3761.enumerate;

public enum FrameDrivenFunction {
    ACCEPT(0x00),
    DATA_USER(0x08),
    DATA_NOT_FOUND(0x09),
    LINK_STATE(0x0B),;


    int functionCode;

    FrameDrivenFunction(int functionCode) {
        this.functionCode = functionCode;
    }

    public int code() {
        return functionCode;
    }
}
