/*
 * Wraps raw bytes as a bit-string value whose typed form is the tag, a variable-length bit count,
 * then the bytes.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.asn1.VariableLength;

import java.util.Arrays;

public class BitString extends GeneralDataType {
    public byte[] value;

    /**
     * length is the bit count, every bit of b.
     */
    public BitString(byte[] b) {
        value = b;
        typeId = DataType.bitstring;
        length = value.length * 8;
    }

    /**
     * length is bitLen, the bits of b that the value uses.
     */
    public BitString(byte[] b, int bitLen) {
        value = b;
        typeId = DataType.bitstring;
        length = bitLen;
    }

    @Override
    public byte[] toByteArray() {
        return value;
    }

    @Override
    public byte[] toTypeByteArray() {
        // Writes into a buffer sized for the encoding and returns it via copyOf; e.g. 3 value bytes
        // with a one-byte bit count give 1 + 1 + 3 = 5 bytes.
        VariableLength lenAsn1 = new VariableLength(length);
        byte[] a = new byte[1 + lenAsn1.lengthSize + value.length];
        a[0] = typeId.value();
        System.arraycopy(lenAsn1.lengthBytes, 0, a, 1, lenAsn1.lengthSize);
        int bodylen = 1 + lenAsn1.lengthSize;
        System.arraycopy(value, 0, a, bodylen, value.length);
        bodylen += value.length;
        return Arrays.copyOf(a, bodylen);
    }
}
