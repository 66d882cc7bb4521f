/*
 * Signed 16-bit integer with a two-byte body; toLong widens it with its sign.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class Int16 extends GeneralDataType {
    public short value;

    public Int16(byte[] b) {
        // Decoding starts at b[1] and skips b[0], while toByteArray writes from offset 0 with no
        // leading byte.
        value = Algorithm698.bytesToShortHFirst(b, 1);
        typeId = DataType.int16;
        length = 2;
    }

    public Int16(short i) {
        value = i;
        typeId = DataType.int16;
        length = 2;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[2];
        Algorithm698.shortToBytesHFirst(value, arr, 0);
        return arr;
    }

    @Override
    public long toLong() {
        return value;
    }
}
