/*
 * Holds two fixed bytes, a signed scalar and a unit code, read and written in the same order with
 * length fixed at two.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class ScalarUnit extends GeneralDataType {
    public byte scalar;
    public byte unit;
    public ScalarUnit(byte[] bytes) {
        scalar = bytes[0];
        unit = bytes[1];
        length = 2;
    }
    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        bytes[0] = scalar;
        bytes[1] = unit;
        return bytes;
    }

}
