/*
 * Holds an unsigned 32-bit value in a long by masking the signed int from bytesToIntHFirst. For
 * example, bytes FF FF FF FF give 4294967295, not -1. valueBytes keeps the constructor's input
 * array.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class Uint32 extends GeneralDataType {

    long value;
    byte[] valueBytes;
    public Uint32(byte[] bytes) {
        value = (Algorithm698.bytesToIntHFirst(bytes, 0) & 0xFFFFFFFFL);
        typeId = DataType.uint32;
        length = 4;
        valueBytes = bytes;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        // The cast back to int keeps the low 32 bits of value.
        Algorithm698.intToBytesHFirst((int)(value & 0xFFFFFFFF), bytes, 0);
        return bytes;
    }

    public byte[] valueBytes() {
        return valueBytes;
    }
    @Override
    public long toLong() {
        return (value & 0xFFFFFFFFL);
    }
}
