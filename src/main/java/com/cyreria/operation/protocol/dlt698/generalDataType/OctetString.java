/*
 * Wraps raw bytes as an octet string. The body returned by toByteArray is the bytes unchanged. The
 * typed form is the tag, a length field from VariableLength, then the bytes.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.asn1.VariableLength;

import java.util.Arrays;

public class OctetString extends GeneralDataType {
    public byte[] value;

    public OctetString(byte[] b) {
        value = b;
        typeId = DataType.octetString;
        length = value.length;
    }

    @Override
    public byte[] toByteArray() {
        return value;
    }

    @Override
    public byte[] toTypeByteArray() {
        // The scratch buffer is trimmed to what was written: the tag, the length field and the
        // value.
        VariableLength lenAsn1 = new VariableLength(value.length);
        byte[] a = new byte[1 + lenAsn1.lengthSize + value.length];
        a[0] = typeId.value();
        System.arraycopy(lenAsn1.lengthBytes, 0, a, 1, lenAsn1.lengthSize);
        int bodylen = 1 + lenAsn1.lengthSize;
        System.arraycopy(value, 0, a, bodylen, value.length);
        bodylen += value.length;
        return Arrays.copyOf(a, bodylen);
    }
}
