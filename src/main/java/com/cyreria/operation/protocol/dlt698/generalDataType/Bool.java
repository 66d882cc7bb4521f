package com.cyreria.operation.protocol.dlt698.generalDataType;

/**
 * Single-byte boolean whose body is the stored byte passed through unchanged, so any nonzero byte
 * stays as given.
 */
public class Bool extends GeneralDataType {
    public byte value;

    public Bool(byte b) {
        typeId = DataType.bool;
        this.length = 1;
        value = b;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[1];
        arr[0] = value;
        return arr;
    }
}
