/*
 * Four-byte float carried as its bit pattern, converted through the int byte helpers in both
 * directions.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

public class F32 extends GeneralDataType {
    public float value;

    public F32(byte[] b) {
        // Decoding starts at b[0], unlike Int32, which starts at b[1].
        value = Float.intBitsToFloat(Algorithm698.bytesToIntHFirst(b, 0));
        typeId = DataType.f32;
        length = 4;
    }

    public F32(float f) {
        value = f;
        typeId = DataType.f32;
        length = 4;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[4];
        Algorithm698.intToBytesHFirst(Float.floatToIntBits(value), arr, 0);
        return arr;
    }
}
