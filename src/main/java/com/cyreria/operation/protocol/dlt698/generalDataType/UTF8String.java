/*
 * Wraps raw string bytes without decoding them. toByteArray returns the held array itself, and
 * toTypeByteArray frames it as type tag, VariableLength count, then content.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.asn1.VariableLength;

import java.util.Arrays;

public class UTF8String extends GeneralDataType {
    public byte[] value;

    public UTF8String(byte[] bytes) {
        value = bytes;
        typeId = DataType.utf8String;
        length = value.length;
    }

    @Override
    public byte[] toByteArray() {
        return value;
    }

    @Override
    public byte[] toTypeByteArray() {
        VariableLength length = new VariableLength(value.length);
        // The array is sized for the tag, the length prefix and the content. index ends at that
        // size, so copyOf returns an array of equal length.
        byte[] data = new byte[1 + length.lengthSize + value.length];
        int index = 0;

        data[index++] = typeId.value();

        System.arraycopy(length.lengthBytes, 0, data, index, length.lengthSize);
        index += length.lengthSize;

        System.arraycopy(value, 0, data, index, value.length);
        index += value.length;

        return Arrays.copyOf(data, index);
    }
}
