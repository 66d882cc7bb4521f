/*
 * Holds hour, minute and second as three raw bytes, stored without range checks and written back
 * in the same order.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class Time extends GeneralDataType {
    public byte hour;
    public byte minute;
    public byte second;

    public Time(byte[] bytes) {
        hour = bytes[0];
        minute = bytes[1];
        second = bytes[2];
        length = 3;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        bytes[0] = hour;
        bytes[1] = minute;
        bytes[2] = second;
        return bytes;
    }
}
