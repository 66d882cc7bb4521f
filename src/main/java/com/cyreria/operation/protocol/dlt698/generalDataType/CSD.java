/*
 * Column selector holding either an OAD (type byte 0) or a ROAD (any other type byte), encoded as
 * the type byte followed by the chosen object's bytes.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import java.util.Arrays;

public class CSD extends GeneralDataType {
    public byte type;
    public GeneralDataType obj;

    public CSD(byte[] b) {
        type = b[0];
        // Only bytes 1 to 4 go to OAD, while ROAD receives everything after the type byte.
        if (b[0] == 0)
            obj = new OAD(Arrays.copyOfRange(b, 1, 5));
        else
            obj = new ROAD(Arrays.copyOfRange(b, 1, b.length));
        typeId = DataType.csd;
        length = obj.length + 1;
    }

    public CSD(OAD oad) {
        type = 0x00;
        obj = oad;
        typeId = DataType.csd;
        length = obj.length + 1;
    }

    public CSD(ROAD road) {
        type = 0x01;
        obj = road;
        typeId = DataType.csd;
        length = obj.length + 1;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        arr[0] = type;
        System.arraycopy(obj.toByteArray(), 0, arr, 1, obj.length);
        return arr;
    }
}
