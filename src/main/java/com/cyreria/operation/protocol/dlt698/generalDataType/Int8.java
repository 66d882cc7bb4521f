/*
 * Signed one-byte integer; toLong extends the sign, so byte 0xFF yields -1.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class Int8 extends GeneralDataType {
    public byte value;

    public Int8(byte i) {
        typeId = DataType.int8;
        length = 1;
        value = i;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[1];
        arr[0] = value;
        return arr;
    }

    @Override
    public long toLong() {
        return value;
    }

}
