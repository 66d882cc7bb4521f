/*
 * Method descriptor: a two-byte object identifier, a method byte and a mode byte, four bytes in
 * both directions.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import java.util.Arrays;

public class OMD extends GeneralDataType {
    public OI oi;
    public byte funID;
    public byte mode;

    /**
     * b must hold at least four bytes.
     */
    public OMD(byte[] b) {
        oi = new OI(Arrays.copyOfRange(b, 0, 2));
        funID = b[2];
        mode = b[3];
        length = 4;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        System.arraycopy(oi.toByteArray(), 0, arr, 0, oi.length);
        arr[2] = funID;
        arr[3] = mode;
        return arr;
    }
}
