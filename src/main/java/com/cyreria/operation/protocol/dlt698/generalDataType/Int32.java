/*
 * Signed 32-bit integer with a four-byte body; toLong widens it with its sign.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class Int32 extends GeneralDataType {
    public int value;

    public Int32(byte[] b) {
        // Decoding starts at b[1] and skips b[0], while toByteArray writes from offset 0 with no
        // leading byte.
        value = Algorithm698.bytesToIntHFirst(b, 1);
        typeId = DataType.int32;
        length = 4;
    }

    public Int32(int i) {
        value = i;
        typeId = DataType.int32;
        length = 4;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[4];
        Algorithm698.intToBytesHFirst(value, arr, 0);
        return arr;
    }

    @Override
    public long toLong() {
        return value;
    }
}
