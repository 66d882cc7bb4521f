/*
 * Signed 64-bit integer with an eight-byte body; toLong returns the value unchanged.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class Int64 extends GeneralDataType {
    public long value;

    public Int64(byte[] b) {
        // Decoding starts at b[1] and skips b[0], while toByteArray writes from offset 0.
        value = Algorithm698.bytesToLongHFirst(b, 1);
        typeId = DataType.int64;
        length = 8;
    }

    public Int64(long i) {
        value = i;
        typeId = DataType.int64;
        length = 8;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[8];
        Algorithm698.longToBytesHFirst(value, arr, 0);
        return arr;
    }

    @Override
    public long toLong() {
        return value;
    }
}
