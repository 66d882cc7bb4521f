/*
 * Reads a four-byte identifier with bytesToIntHFirst, then a length byte and that many data bytes.
 * It throws IllegalArgumentException when the input is shorter than the declared data, and
 * toByteArray writes the same layout back.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

import java.util.Arrays;

public class SID extends GeneralDataType {
    public int id;
    public byte[] data;

    public SID(byte[] bytes) {
        id = Algorithm698.bytesToIntHFirst(bytes, 0);
        // end is the offset just past the data. For example, a length byte of 3 gives end 8, so
        // data is bytes 5 to 7 and length is 8.
        int end = 5 + (bytes[4] & 0xff);
        if (end > bytes.length) {
            throw new IllegalArgumentException("SID data length " + (end - 5) + " exceeds available " + (bytes.length - 5) + " bytes");
        }
        data = Arrays.copyOfRange(bytes, 5, end);
        length = end;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[length];

        int index = 0;
        Algorithm698.intToBytesHFirst(id, bytes, index);
        index += 4;

        // data length byte, as read in the constructor
        bytes[index++] = (byte) data.length;
        System.arraycopy(data, 0, bytes, index, data.length);

        return bytes;
    }
}
