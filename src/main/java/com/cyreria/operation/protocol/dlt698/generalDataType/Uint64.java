/*
 * Reads an eight-byte value from offset 0 of the input and writes it back from offset 0. It is
 * stored in a signed long, so toLong returns it unmasked.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class Uint64 extends GeneralDataType {
    long value;
    public Uint64(byte[] bytes) {
        value = Algorithm698.bytesToLongHFirst(bytes, 0);
        typeId = DataType.uint64;
        length = 8;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[8];
        Algorithm698.longToBytesHFirst(value, bytes, 0);
        return bytes;
    }

    @Override
    public long toLong() {
        return value;
    }
}
