/*
 * Decodes a region as a one-byte kind followed by a start and an end value. Both values are
 * decoded by getAsnValue into a temporary list, and their consumed sizes are summed into length.
 * toByteArray writes the kind and then each endpoint's bytes in order.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.asn1.Asn1;

import java.util.ArrayList;
import java.util.Arrays;

public class Region extends GeneralDataType {
    public byte type;
    public GeneralDataType start;
    public GeneralDataType end;
    public Region(byte[] bytes) {
        type = bytes[0];
        ArrayList<GeneralDataType> tmp = new ArrayList<>();
        int l1 = 0, l2 = 0;
        l1 = Asn1.getAsnValue(Arrays.copyOfRange(bytes, 1, bytes.length), tmp);
        // The end value begins right after the kind byte and the l1 bytes the start consumed.
        l2 = Asn1.getAsnValue(Arrays.copyOfRange(bytes, 1 + l1, bytes.length), tmp);
        start = tmp.get(0);
        end = tmp.get(1);
        length = 1 + l1 + l2;
        typeId = DataType.region;
    }
    public byte[] toByteArray() {
        byte[] bytes = new byte[length];

        int index = 0;
        bytes[index++] = type;

        byte[] item = start.toByteArray();
        System.arraycopy(item, 0, bytes, index, item.length);
        index += item.length;

        item = end.toByteArray();
        System.arraycopy(item, 0, bytes, index, item.length);

        return bytes;
    }
}
