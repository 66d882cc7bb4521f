/*
 * Eight-byte double carried as its bit pattern through the long byte helpers, so values such as
 * negative zero keep their sign.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class F64 extends GeneralDataType {
    public double value;

    public F64(byte[] b) {
        // Decoding starts at b[0], unlike Int64, which starts at b[1].
        value = Double.longBitsToDouble(Algorithm698.bytesToLongHFirst(b, 0));
        typeId = DataType.f64;
        length = 8;
    }

    public F64(double v) {
        value = v;
        typeId = DataType.f64;
        length = 8;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[8];
        Algorithm698.longToBytesHFirst(Double.doubleToLongBits(value), arr, 0);
        return arr;
    }
}
